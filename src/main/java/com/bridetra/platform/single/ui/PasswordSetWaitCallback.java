/*
 * Handles each checkBind answer issued by VerifyWaitTask's polling loop and reports back to that
 * loop through the activity's index field, lock and condition. A result sets index 1 and wakes the
 * waiter, then records the bound phone as PasswordSetCallback does, dismisses the dialog and
 * returns to the normal view. Codes 1004 and 1012 set index 2 and wake the waiter; any other code
 * leaves index unchanged. Because run holds the lock except while inside await, each lock() call
 * here waits until the polling thread is awaiting or has left run.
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
 * 轮询
 *
 */
class PasswordSetWaitCallback implements ResponseListener {
	/**
	 * The polling task; owner.owner.owner.parent.owner.activity reaches the activity that owns
	 * index, lock, condition and viewStack.
	 */
	final VerifyWaitTask owner;
	
	private final LinearLayout layout;
	private final TextView messageView;
	private final Dialog dialog;
	private final ImageButton button;
	
	PasswordSetWaitCallback(VerifyWaitTask owner, LinearLayout layout,
			TextView messageView, Dialog dialog, ImageButton button) {
		this.owner = owner;
		this.layout = layout;
		this.messageView = messageView;
		this.dialog = dialog;
		this.button = button;
	}
	
	@Override
	public void onResult(int key, Object data) {
		// Restores the dialog to its idle state: progress visible, message hidden, cancelable and
		// button usable.
		layout.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		dialog.setCancelable(true);
		button.setClickable(true);
		// Index must be set before signalAll so the woken loop sees a nonzero value and returns.
		owner.owner.owner.parent.owner.activity.index = 1;
		// signalAll requires holding the lock; unlock sits in finally so the lock is released even
		// if signalling throws.
		owner.owner.owner.parent.owner.activity.lock.lock();
		try{
			owner.owner.owner.parent.owner.activity.condition.signalAll();
		}finally{
			owner.owner.owner.parent.owner.activity.lock.unlock();
		}
		owner.owner.owner.parent.owner.activity.log("flag == 1");
		// A value that is not a CheckBindResponse would throw ClassCastException here, after index
		// is already 1.
		CheckBindResponse res = (CheckBindResponse) data;
		String phone = res.getPhone();
		UserInfo user = new UserInfo();
		user.setUserId(owner.owner.owner.parent.owner.activity.userId);
		user.setAccountType(2);
		user.setPhoneNumber(phone);
		// Status 2 is stored with the returned phone for the current user id.
		UserDaoManager.getDao().saveUser(user);
		owner.owner.owner.parent.owner.activity.bindPhone = phone;
		owner.owner.owner.parent.owner.activity.showToast("dk_pwd_setting_success");
		
		if (dialog != null || dialog.isShowing()) {
			dialog.dismiss();
		}
		// Removes firstInView from the view stack before switching to the normal view.
		if (owner.owner.owner.parent.owner.activity.viewStack != null && owner.owner.owner.parent.owner.activity.viewStack.size() > 0) {
			int count = owner.owner.owner.parent.owner.activity.viewStack.size();
			// Iterates backward so remove(i) does not shift entries still to be checked; every
			// firstInView entry is removed.
			for (int i = count - 1; i >= 0; --i) {
				View view = owner.owner.owner.parent.owner.activity.viewStack.get(i);
				if (view == owner.owner.owner.parent.owner.activity.firstInView) {
					view.setVisibility(View.GONE);
					owner.owner.owner.parent.owner.activity.viewStack.remove(i);
				}
			}
		}	
		owner.owner.owner.parent.owner.activity.showNormalView();
	}

	@Override
	public void onError(int key, int code, String msg) {
		// Logs index as it stands when the error arrives, before any change below.
		owner.owner.owner.parent.owner.activity.log("flag == "+ owner.owner.owner.parent.owner.activity.index);
		owner.owner.owner.parent.owner.activity.log("errorCode == "+ code);
		switch (code) {
		case 1004:
			// Code 1004 sets index 2 so polling stops, then the restart-game callback runs only if
			// one is registered.
			owner.owner.owner.parent.owner.activity.index = 2;
			owner.owner.owner.parent.owner.activity.lock.lock();
			try{
				owner.owner.owner.parent.owner.activity.condition.signalAll();
			}finally{
				owner.owner.owner.parent.owner.activity.lock.unlock();
			}
			// The dialog is closed on 1004, while 1012 keeps it open with a message.
			if (dialog != null || dialog.isShowing()) {
				dialog.dismiss();
			}
			DKRestartGameCallback restartCb = DKPlatformController.getInstance().getRestartGameCallback();
			if (restartCb != null) {
				restartCb.onRestartGame();
			}
			break;
		case 1012:
			// Shown through the message view in place of the progress layout.
			layout.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			dialog.setCancelable(true);
			button.setClickable(true);
			messageView.setText(owner.owner.owner.parent.owner.activity.getStringRes("dk_complete_have_bind_hint"));
			// Code 1012 shows the already-bound hint, stops polling, and turns the button into a
			// dismiss action.
			owner.owner.owner.parent.owner.activity.index = 2;
			owner.owner.owner.parent.owner.activity.lock.lock();
			try{
				owner.owner.owner.parent.owner.activity.condition.signalAll();
			}finally{
				owner.owner.owner.parent.owner.activity.lock.unlock();
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			break;
		// Other codes leave index at 0, so polling continues until the intervals are used up.
		default:
			break;
		}
	}

	@Override
	public void onStart(int key) {}

	@Override
	public void onFinish(int key) {}
}
