/*
 * Handles the confirm tap in a password dialog. It validates the typed password and stores it on
 * the owning activity, then branches on the SIM state. With a ready SIM and a network, it locks
 * the dialog and asks AccountServiceProvider for a random code for the activity's pendingPhone. It
 * hands the same views to SimVerifyCallback so the response can restore them. With no SIM, or a
 * SIM in any other state, it shows a toast, closes the dialog and finishes the activity.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.request.AccountServiceProvider;

class PasswordConfirmListener implements View.OnClickListener {
	final DKAccountManagerActivity.CompleteInfoAction owner;
	private final EditText passwordInput;
	private final LinearLayout loadingLayout;
	private final TextView messageView;
	private final Dialog dialog;
	private final ImageButton confirmButton;

	PasswordConfirmListener(DKAccountManagerActivity.CompleteInfoAction owner,
			EditText passwordInput, LinearLayout loadingLayout,
			TextView messageView, Dialog dialog, ImageButton confirmButton) {
		this.owner = owner;
		this.passwordInput = passwordInput;
		this.loadingLayout = loadingLayout;
		this.messageView = messageView;
		this.dialog = dialog;
		this.confirmButton = confirmButton;
	}

	@Override
	public void onClick(View view) {
		// The text is written to the activity before it is checked, so a rejected entry still
		// replaces the earlier value. SimVerifyCallback later reads the password from the
		// activity, not from this field.
		owner.activity.password = passwordInput.getText().toString();
		if (owner.activity.password == null
				|| owner.activity.password.length() == 0) {
			passwordInput.setBackgroundResource(owner.activity
					.getDrawableRes("dk_editview_wrong"));
			owner.activity.showToast("dk_please_input_pwd");
			return;
		} else {
			// An empty entry never reaches the rule check. Only a non-empty password that passes
			// isValidPassword gets its normal background back.
			if (!owner.activity.isValidPassword(owner.activity.password)) {
				passwordInput.setBackgroundResource(owner.activity
						.getDrawableRes("dk_editview_wrong"));
				owner.activity.showToast("dk_complete_info_pwd_rule_error");
				return;
			}
			passwordInput.setBackgroundResource(owner.activity
					.getDrawableRes("dk_edittext_selector"));
		}
		// Only SIM_STATE_READY continues the flow. SIM_STATE_ABSENT and every other state end the
		// activity, with different toasts.
		switch (owner.activity.telephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_READY:
			owner.activity.log("SIM卡良好！");
			if (NetworkUtil.isNetworkAvailable()) {
				// The dialog becomes uncancelable and the button unclickable while the request is
				// in flight. SimVerifyCallback.onError undoes this, but onResult does not.
				loadingLayout.setVisibility(View.VISIBLE);
				messageView.setVisibility(View.GONE);
				dialog.setCancelable(false);
				confirmButton.setClickable(false);

				AccountServiceProvider.getInstance()
						.askRandomCode(owner.activity.pendingPhone,
								new SimVerifyCallback(this, loadingLayout,
										messageView, dialog, confirmButton));
			} else {
				// When offline, the dialog stays open and the button stays clickable, so the user
				// can tap again once the network returns.
				loadingLayout.setVisibility(View.GONE);
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(owner.activity
						.getStringRes("dk_net_bad_hint"));
			}
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			owner.activity.showToast("dk_no_sim_hint");
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			owner.activity.finish();
			break;
		default:
			owner.activity.showToast("dk_sim_not_ready");
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			owner.activity.finish();
		}
	}

}
