/*
 * Dialog for entering an SMS verification code for a credit card payment, with a get-code button
 * that runs a countdown. The owner sets the order and callbacks, then calls reset with
 * markSendingPending, or startCountdown, before show. A get-code click calls the ResendCallback; a
 * pay click dismisses the dialog and passes the trimmed code to the VerifySubmitCallback.
 * onVerifySent and onVerifyFailed start or stop the countdown only when given the same order
 * object the dialog holds. On dismiss, the DismissCallback receives the order, the typed code, the
 * countdown value and the current time.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.bridetra.platform.single.util.ResourceUtil;

public class CreditVerifyDialog extends PayDialogBase {
    public static final int TYPE_SEND = 0;
    public static final int TYPE_INPUT = 1;
    private Button getCodeButton;
    private Button cancelButton;
    private Button payButton;
    private EditText codeInput;
    private ImageView closeButton;
    /**
     * Holds the last tick value, is set to 0 on finish and is reported on dismiss.
     */
    private int countdownSeconds;
    private PayOrder order;
    /**
     * The current timer; null until one is created, and set back to null by onFinish.
     */
    private CreditCodeCountdown countdown;
    private DismissCallback dismissCallback;
    private ResendCallback resendCallback;
    private VerifySubmitCallback submitCallback;

    public void setSubmitCallback(VerifySubmitCallback callback) {
        submitCallback = callback;
    }

    public CreditVerifyDialog(Context context) {
        super(context);
    }

    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_dialog_iv_close"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_cancel"));
        payButton = (Button) view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_pay"));
        getCodeButton = (Button) view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_get_verify_code"));
        codeInput = (EditText) view.findViewById(ResourceUtil.getViewId(context, "edt_credit_code"));
        // The dialog itself handles all four clicks in onClick.
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // If markSendingPending ran before the views existed, the sending state is applied now
        // that the button is bound.
        if (pendingCodeRequest) {
            showSending();
        }
        // Because the listener is attached here, every dismissal is reported, including the one
        // pay makes just before submitting.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                reportDismiss();
            }
        });
    }

    /**
     * Does nothing without a callback; getInputCode needs codeInput to be bound.
     */
    private void reportDismiss() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss(order, getInputCode(), getCountdownSeconds(), System.currentTimeMillis());
        }
    }

    /**
     * The order stored here is the one onVerifySent and onVerifyFailed compare by reference.
     */
    public void setCallbacks(PayOrder payOrder, DismissCallback callback, ResendCallback resend) {
        order = payOrder;
        dismissCallback = callback;
        resendCallback = resend;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_dialog_credit_verify_phoneno"), null);
        bindViews(view);
        return view;
    }

    private boolean pendingCodeRequest = false;

    /**
     * If the views are bound, the flag is cleared and nothing else changes. Otherwise it is set,
     * so bindViews shows the sending state once the view is created.
     */
    public void markSendingPending() {
        if (getCodeButton != null) {
            pendingCodeRequest = false;
        } else {
            pendingCodeRequest = true;
        }
    }

    /**
     * Stops any running countdown, writes code into the input if it is bound, and makes a new
     * countdown. The new countdown is given countdownValue and started only when countdownValue is
     * not 60; with 60 the new timer stays unstarted.
     */
    public void startCountdown(String code, int countdownValue) {
        if (countdown != null) {
            countdown.stop();
        }
        if (codeInput != null) {
            codeInput.setText(code);
        }
        countdown = new CreditCodeCountdown(this);
        if (countdownValue != 60) {
            countdown.setStartValue(countdownValue);
            countdown.start();
        }
    }

    /**
     * Clears the typed code and the pending flag and stops the countdown.
     */
    public void reset() {
        if (codeInput != null) {
            codeInput.setText("");
        }
        pendingCodeRequest = false;
        if (countdown != null) {
            countdown.stop();
        }
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public String getInputCode() {
        // createView must have run first, because codeInput is read directly.
        return codeInput.getText().toString().trim();
    }

    @Override
    public void onClick(final View v) {
        // The tapped view stays unclickable for 1000 ms through the handler, so double taps are
        // dropped.
        v.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000L);
        if (v == closeButton || v == cancelButton) {
            dismiss();
        } else if (v == payButton) {
            // An empty code shows a message and keeps the dialog open. Otherwise, when a submit
            // callback is set, the dialog is dismissed first, which reports the dismissal, and the
            // callback then receives the trimmed code.
            if (TextUtils.isEmpty(getInputCode())) {
                ToastUtil.show(getContext(), ResourceUtil.getStringValue(getContext(), "bdp_verify_code_null"));
                return;
            } else {
                if (submitCallback != null) {
                    dismiss();
                    submitCallback.onSubmit(order, getInputCode());
                    return;
                }
            }
        } else if (v == getCodeButton) {
            // Stops the current timer, asks the owner to resend, then shows the sending state on a
            // new countdown that onVerifySent starts later.
            if (countdown != null) {
                countdown.stop();
            }
            if (resendCallback != null) {
                resendCallback.onResend(order);
            }
            showSending();
        }
    }

    /**
     * Creates an unstarted countdown and applies its start look: the getting text and a disabled
     * button.
     */
    private void showSending() {
        countdown = new CreditCodeCountdown(this);
        countdown.showStartState();
    }

    public void onVerifySent(PayOrder targetOrder) {
        // Orders are compared by reference, so a result for another PayOrder instance, or a call
        // with no countdown, has no effect.
        if (countdown != null && targetOrder == order) {
            countdown.start();
        }
    }

    public void onVerifyFailed(PayOrder targetOrder) {
        if (countdown != null && targetOrder == order) {
            countdown.stop();
        }
    }

    static class CreditCodeCountdown extends PeriodicTimerHandler<CreditVerifyDialog> {
        public CreditCodeCountdown(CreditVerifyDialog dialog) {
            super(dialog);
        }

        @Override
        protected void onStart(CreditVerifyDialog target) {
            target.getCodeButton.setText(ResourceUtil.getStringId(target.getContext(), "bdp_account_bind_phone_verifycode_getting"));
            target.getCodeButton.setEnabled(false);
        }

        @Override
        protected void onTick(CreditVerifyDialog target, int seconds) {
            // Records the tick; while seconds is under 60 and the dialog is showing, the button
            // shows 60 - seconds, otherwise the timer is stopped.
            target.countdownSeconds = seconds;
            if (seconds < 60 && target.isShowing()) {
                target.getCodeButton.setText(target.context.getString(ResourceUtil.getStringId(target.context, "bdp_account_bind_phone_verifycode_reget"), 60 - seconds));
            } else {
                stop();
            }
        }

        @Override
        protected void onFinish(CreditVerifyDialog target) {
            target.countdownSeconds = 0;
            target.getCodeButton.setText(ResourceUtil.getStringId(target.context, "bdp_account_bind_phone_verifycode_get"));
            target.getCodeButton.setEnabled(true);
            // Clearing the field makes later onVerifySent or onVerifyFailed calls no-ops until a
            // new countdown exists.
            target.countdown = null;
        }

        /**
         * Applies the onStart look without starting the timer, and returns without effect if the
         * dialog is no longer referenced.
         */
        protected void showStartState() {
            CreditVerifyDialog target = targetRef.get();
            if (target == null) {
                return;
            } else {
                onStart(target);
            }
        }
    }

}
