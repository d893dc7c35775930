package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.network.response.AskRandomCodeResponse;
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
		AskRandomCodeResponse response = (AskRandomCodeResponse) result;
		parent.owner.this$0.randomCode = response.getRandomCode();
		parent.owner.this$0
				.logMessage("randomCode == "
						+ parent.owner.this$0.randomCode);
		String msg = parent.owner.this$0.randomCode + "#"
				+ parent.owner.this$0.password;
		parent.owner.this$0.logMessage("msg == " + msg);
		parent.owner.this$0.sendSmsCode(msg);
		parent.owner.this$0.startCountdown();
		parent.owner.this$0.countdown = 0;
		parent.owner.this$0.smsSendCallback = new SmsSendCallback(this,
				layout,
				messageView,
				dialog,
				button);
	}

	@Override
	public void onError(int handlerToken, int status, String msg) {
		layout.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		dialog.setCancelable(true);
		button.setClickable(true);
		switch (status) {
		case 504:
			messageView.setText(parent.owner.this$0.getStringRes("dk_pwd_setting_timeout"));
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
