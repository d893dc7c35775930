/*
 * Polls the binding result from a background thread while holding activity.lock. For each entry of
 * activity.retryIntervals it waits on activity.condition for up to that many seconds, then sends
 * checkBind with a PasswordSetWaitCallback unless index is 2. It stops quietly as soon as index
 * becomes nonzero. If every interval passes with index still 0, it resets the dialog on the UI
 * thread and shows a timeout toast.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.request.AccountServiceProvider;

import java.util.concurrent.TimeUnit;

/**
 * 短信验证等待
 */
class VerifyWaitTask implements Runnable {
	final SmsSendCallback owner;
	
	private final LinearLayout layout;
	private final TextView messageView;
	private final Dialog dialog;
	private final ImageButton button;
	
	VerifyWaitTask(SmsSendCallback owner, LinearLayout layout,
			TextView messageView, Dialog dialog, ImageButton button) {
		this.owner = owner;
		this.layout = layout;
		this.messageView = messageView;
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void run() {
		// condition.await requires this lock, and await releases it while waiting so that other
		// code can lock it and signal.
		owner.owner.parent.owner.activity.lock.lock();
		try{
			// count restarts at 0 on each run; with three intervals there are at most three waits
			// and checks before the timeout.
			owner.owner.parent.owner.activity.count = 0;
			// 按间隔轮询绑定结果，标记一旦改变即返回
			do {
				// A nonzero index ends the task with no UI change, leaving the dialog to whatever
				// set the index.
				if (0 != owner.owner.parent.owner.activity.index) {
					return;
				}
				owner.owner.parent.owner.activity.log("while flag == "+ owner.owner.parent.owner.activity.index);
				try {
					// retryIntervals must hold at least one entry, because the do-while reads
					// entry 0 before it tests the length.
					owner.owner.parent.owner.activity.condition.await(
							owner.owner.parent.owner.activity.retryIntervals[owner.owner.parent.owner.activity.count], 
							TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop goes on to the check and the next
					// interval.
					e.printStackTrace();
				}
				// When index is 2 no request is sent for this round, but count still advances.
				if (owner.owner.parent.owner.activity.index != 2) {
					AccountServiceProvider.getInstance().checkBind(
							owner.owner.parent.owner.activity.sessionId, 
							owner.owner.parent.owner.activity.pendingCode, 
							new PasswordSetWaitCallback(this, layout, messageView, dialog, button));
				}
				owner.owner.parent.owner.activity.count++;
			} while (owner.owner.parent.owner.activity.count < owner.owner.parent.owner.activity.retryIntervals.length);
			if (0 != owner.owner.parent.owner.activity.index) {
				return;
			}
			// 超时的情况
			owner.owner.parent.owner.activity.log("index == "+ owner.owner.parent.owner.activity.count);
			// The view changes must run on the UI thread, so they are posted from this background
			// thread.
			owner.owner.parent.owner.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					layout.setVisibility(View.GONE);
					messageView.setVisibility(View.GONE);
					dialog.setCancelable(true);
					button.setClickable(true);
					owner.owner.parent.owner.activity.showToast("dk_pwd_setting_timeout");
				}
			});
		}finally{
			// Unlocking in finally also releases the lock on both early returns.
			owner.owner.parent.owner.activity.lock.unlock();
		}
	}
}
