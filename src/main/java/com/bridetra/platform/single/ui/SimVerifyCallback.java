/*
 * Receives the random-code response requested by PasswordConfirmListener. On success, it joins the
 * code and the stored password into one message and hands it to the activity's sendVerifySms. It
 * then starts the activity's SMS timer, resets count and installs an SmsSendCallback as the
 * activity's smsStateListener, passing on the same dialog views. On error, it unlocks the dialog
 * and either shows a timeout text (504) or calls the registered restart-game callback (1004).
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.net.response.AskRandomCodeResponse;
import com.bridetra.platform.single.request.ResponseListener;

class SimVerifyCallback implements ResponseListener {
	final PasswordConfirmListener parent;
	private final LinearLayout layout;
	private final TextView messageView;
	private final Dialog dialog;
	private final ImageButton button;

	SimVerifyCallback(PasswordConfirmListener parent,
			LinearLayout layout,
			TextView messageView,
			Dialog dialog,
			ImageButton button) {
		this.parent = parent;
		this.layout = layout;
		this.messageView = messageView;
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void onStart(int handlerToken) {

	}

	@Override
	public void onResult(int handlerToken, Object result) {
		// The cast assumes the listener is only used for askRandomCode. Any other result type
		// throws ClassCastException here.
		AskRandomCodeResponse response = (AskRandomCodeResponse) result;
		parent.owner.activity.pendingCode = response.getRandomCode();
		parent.owner.activity
				.log("randomCode == "
						+ parent.owner.activity.pendingCode);
		// For example, code "4821" and password "abc123" give the message "4821#abc123".
		String msg = parent.owner.activity.pendingCode + "#"
				+ parent.owner.activity.password;
		parent.owner.activity.log("msg == " + msg);
		parent.owner.activity.sendVerifySms(msg);
		parent.owner.activity.startSmsTimer();
		// count is zeroed for this send before the SMS listener is replaced, so the new listener
		// starts from a fresh counter.
		parent.owner.activity.count = 0;
		parent.owner.activity.smsStateListener = new SmsSendCallback(this,
				layout,
				messageView,
				dialog,
				button);
	}

	@Override
	public void onError(int handlerToken, int status, String msg) {
		// These four lines reverse the lock set by PasswordConfirmListener, whatever the status,
		// including 1004 and unknown codes.
		layout.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		dialog.setCancelable(true);
		button.setClickable(true);
		// For statuses other than 504, messageView is made visible but keeps whatever text it
		// already had. Status 1004 only restarts the game if a callback is registered.
		switch (status) {
		case 504:
			messageView.setText(parent.owner.activity.getStringRes("dk_pwd_setting_timeout"));
			break;
		case 1004:
			DKRestartGameCallback restartGameCallback = DKPlatformController
					.getInstance().getRestartGameCallback();
			if (restartGameCallback != null) {
				restartGameCallback.onRestartGame();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFinish(int handlerToken) {

	}
}
