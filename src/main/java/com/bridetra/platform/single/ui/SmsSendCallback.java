/*
 * Reacts to the SMS send state for the binding dialog and shares that dialog's views with the
 * objects it creates. When the message is sent it starts a VerifyWaitTask on a new thread. On
 * failure it restores the dialog and shows a message. In the unknown state it asks once whether
 * binding happened, using the activity's sessionId and pendingCode.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.request.AccountServiceProvider;

/**
 * 短信发送结果
 *
 */
class SmsSendCallback implements DKAccountManagerActivity.SmsStateListener {
	final SimVerifyCallback owner;
	
	private final LinearLayout layout;
	private final TextView messageView;
	private final Dialog dialog;
	private final ImageButton button;
	
	SmsSendCallback(SimVerifyCallback owner, LinearLayout layout,
			TextView messageView, Dialog dialog, ImageButton button) {
		this.owner = owner;
		this.layout = layout;
		this.messageView = messageView;
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void onSent() {
		// The task blocks on a condition while waiting, so it runs on its own thread and not on
		// the caller's.
		VerifyWaitTask task = new VerifyWaitTask(this, layout, messageView, dialog, button);
		new Thread(task).start();
	}

	@Override
	public void onFailed() {
		// The failure path hides the layout, shows the message, makes the dialog cancelable and
		// makes the button clickable again.
		layout.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		dialog.setCancelable(true);
		button.setClickable(true);
		String message = owner.parent.owner.activity.getStringValue("dk_sms_send_failed");
		messageView.setText(message);
	}

	@Override
	public void onUnknown() {
		// A single checkBind is sent here instead of starting the polling task;
		// PasswordSetCallback gets the same views.
		AccountServiceProvider.getInstance().checkBind(
				owner.parent.owner.activity.sessionId, owner.parent.owner.activity.pendingCode, 
				new PasswordSetCallback(this, layout, messageView, dialog, button));
	}
}
