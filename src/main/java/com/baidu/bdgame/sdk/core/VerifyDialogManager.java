/*
 * Keeps at most one CreditVerifyDialog per manager. It is created on the first show and reused
 * afterwards with the latest order and callbacks. The send-result tips are shown here, while
 * countdown control is forwarded to the dialog.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;

/**
 * Manages the credit verify dialog.
 */
public class VerifyDialogManager {
    private Activity activity;
    private CreditVerifyDialog creditDialog;

    public VerifyDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the dialog's order and callbacks, so later results are matched against
     * the newest order.
     */
    private void ensureDialog(PayOrder order, DismissCallback onDismiss, ResendCallback onResend) {
        if (creditDialog == null) {
            creditDialog = new CreditVerifyDialog(activity);
        }
        creditDialog.setCallbacks(order, onDismiss, onResend);
    }

    /**
     * The success tip is shown even when no dialog exists yet.
     */
    public void onVerifySent(PayOrder targetOrder) {
        PayTipUtil.showTip(activity, "bdp_paycenter_tips_verifycode_send_success");
        if (creditDialog != null) {
            creditDialog.onVerifySent(targetOrder);
        }
    }

    public void onVerifyFailed(PayOrder targetOrder) {
        PayTipUtil.showTip(activity, "bdp_paycenter_tips_verifycode_send_fail");
        resetDialog(targetOrder);
    }

    /**
     * Stops the dialog's countdown for the given order so that the verify code
     * can be requested again.
     */
    public void resetDialog(PayOrder order) {
        if (creditDialog != null) {
            creditDialog.onVerifyFailed(order);
        }
    }

    /**
     * Does nothing before a dialog has been created; otherwise it reshows the same dialog with its
     * state intact.
     */
    public void showDialog() {
        if (creditDialog != null) {
            creditDialog.show();
        }
    }

    public void showVerify(PayOrder order, DismissCallback onDismiss, ResendCallback onResend, VerifySubmitCallback onSubmit) {
        ensureDialog(order, onDismiss, onResend);
        creditDialog.setSubmitCallback(onSubmit);
        // reset clears the pending flag, so markSendingPending must come after it for the sending
        // state to reach views that are not bound yet.
        creditDialog.reset();
        creditDialog.markSendingPending();
        creditDialog.show();
    }

    /**
     * Skips reset; startCountdown stops any old timer and writes the saved code itself.
     */
    public void showVerifyWithCode(PayOrder order, String code, int countdown, DismissCallback onDismiss, ResendCallback onResend, VerifySubmitCallback onSubmit) {
        ensureDialog(order, onDismiss, onResend);
        creditDialog.setSubmitCallback(onSubmit);
        creditDialog.startCountdown(code, countdown);
        creditDialog.show();
    }

}
