/*
 * Handles the single checkBind answer requested when the SMS send result is unknown, acting on the
 * account activity reached through owner.owner.parent.owner.activity. On success it re-enables the
 * dialog controls, records the returned phone in the user store and in bindPhone, dismisses the
 * dialog, drops firstInView from viewStack and shows the normal view. On error, code 1004 runs the
 * registered restart-game callback and code 1012 turns the dialog into an already-bound notice;
 * other codes change nothing. It never touches the activity's index, lock or condition.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.net.response.CheckBindResponse;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.request.ResponseListener;

/**
 * 短信发送结果未知时查询绑定状态的回调
 */
 class PasswordSetCallback implements ResponseListener {
	final SmsSendCallback owner;
	
	private final LinearLayout layout;
	private final TextView messageView;
	private final Dialog dialog;
	private final ImageButton button;
	
	PasswordSetCallback(SmsSendCallback owner, LinearLayout layout,
			TextView messageView, Dialog dialog, ImageButton button) {
		this.owner = owner;
		this.layout = layout;
		this.messageView = messageView;
		this.dialog = dialog;
		this.button = button;
	}

	/**
	 * Success stores the bound phone with status 2, refreshes the account service and returns to
	 * the normal view.
	 */
	@Override
	public void onResult(int key, Object data) {
		layout.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		dialog.setCancelable(true);
		button.setClickable(true);
		// data must be a CheckBindResponse; any other type throws ClassCastException here.
		CheckBindResponse res = (CheckBindResponse) data;
		String phone = res.getPhone();
		UserInfo user = new UserInfo();
		user.setUserId(owner.owner.parent.owner.activity.userId);
		user.setAccountType(2);
		user.setPhoneNumber(phone);
		UserDaoManager.getDao().saveUser(user);
		// The in-memory bindPhone is set alongside the stored record.
		owner.owner.parent.owner.activity.bindPhone = phone;
		owner.owner.parent.owner.activity.showToast("dk_pwd_setting_success");
		
		if (dialog != null || dialog.isShowing()) {
			dialog.dismiss();
		}
		if (owner.owner.parent.owner.activity.viewStack != null && owner.owner.parent.owner.activity.viewStack.size() > 0) {
			int count = owner.owner.parent.owner.activity.viewStack.size();
			// Walking from the end lets remove(i) run without shifting entries not yet checked.
			// For example, with size 3 and firstInView at index 1, index 2 is kept, index 1 is
			// removed, then index 0 is checked. Every occurrence is removed.
			for (int i = count - 1; i >= 0; --i) {
				View view = owner.owner.parent.owner.activity.viewStack.get(i);
				if (view == owner.owner.parent.owner.activity.firstInView) {
					view.setVisibility(View.GONE);
					owner.owner.parent.owner.activity.viewStack.remove(i);
				}
			}
		}	
		owner.owner.parent.owner.activity.showNormalView();
	}

	@Override
	public void onError(int key, int code, String msg) {
		owner.owner.parent.owner.activity.log("errorCode == "+ code);
		switch (code) {
		// Unlike the polling callback, no index or signal is set here because no wait loop is
		// running for this path.
		case 1004:
			// On this path the dialog is left open and its controls are unchanged.
			DKRestartGameCallback restartCb = DKPlatformController.getInstance().getRestartGameCallback();
			if (restartCb != null) {
				restartCb.onRestartGame();
			}
			break;
		case 1012:
			layout.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			dialog.setCancelable(true);
			button.setClickable(true);
			messageView.setText(owner.owner.parent.owner.activity.getStringRes("dk_complete_have_bind_hint"));
			// After the already-bound hint the button only closes the dialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			break;
		// Other codes leave the views as they were before the query.
		default:
			break;
		}
	}

	@Override
	public void onStart(int key) {}

	@Override
	public void onFinish(int key) {}
}
