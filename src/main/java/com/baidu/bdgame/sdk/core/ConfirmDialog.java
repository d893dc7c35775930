/*
 * Shows a two-button prompt with a tip line and a give-up line, built through a Builder that
 * forwards to the setters. Each setter stores its value and applies it immediately only if the
 * view already exists. Views exist only after createView runs when the dialog is first created,
 * and bindViews then applies whatever was stored. Values set before or after the first show
 * therefore both take effect.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class ConfirmDialog extends PayDialogBase {
    private TextView tipView;
    private TextView giveUpView;
    private Button ensureButton;
    private Button cancelButton;

    private String tipText;
    private String giveUpText;
    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * A null stored value leaves the layout's own text, or no click listener, in place, because
     * each field is applied only when it is non-null.
     */
    private void bindViews(View rootView) {
        tipView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_tip_tip"));
        giveUpView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_is_give_up_pay"));
        ensureButton = (Button) rootView
                .findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) rootView
                .findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_cancel"));

        if (tipText != null)
            tipView.setText(tipText);
        if (giveUpText != null)
            giveUpView.setText(giveUpText);
        if (ensureListener != null)
            ensureButton.setOnClickListener(ensureListener);
        if (cancelListener != null)
            cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * The Builder wraps a single dialog instance. Calling build twice returns the same object, and
     * later with calls change a dialog that has already been handed out.
     */
    public static class Builder {
        private ConfirmDialog dialog;

        public Builder(Context context) {
            this.dialog = new ConfirmDialog(context);
        }

        public Builder withTip(String tipText) {
            dialog.setTipText(tipText);
            return this;
        }

        public Builder withGiveUp(String giveUpText) {
            dialog.setGiveUpText(giveUpText);
            return this;
        }

        public Builder withEnsure(View.OnClickListener ensureListener) {
            dialog.setEnsureListener(ensureListener);
            return this;
        }

        public Builder withCancel(View.OnClickListener cancelListener) {
            dialog.setCancelListener(cancelListener);
            return this;
        }

        public ConfirmDialog build() {
            return this.dialog;
        }
    }

    /**
     * Called from PayDialogBase when the dialog is created; bindViews must run here so that stored
     * values reach the freshly inflated views.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(
                ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_dialog_close"), null);
        bindViews(view);
        return view;
    }

    /**
     * Before the view exists this only records the text, and bindViews applies it later.
     */
    public void setTipText(String text) {
        this.tipText = text;
        if (tipView != null)
            tipView.setText(this.tipText);
    }

    public void setGiveUpText(String giveUp) {
        giveUpText = giveUp;
        if (giveUpView != null)
            giveUpView.setText(giveUpText);
    }

    public void setEnsureListener(View.OnClickListener listener) {
        this.ensureListener = listener;
        if (ensureButton != null)
            ensureButton.setOnClickListener(this.ensureListener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelButton != null)
            cancelButton.setOnClickListener(this.cancelListener);
    }
}
