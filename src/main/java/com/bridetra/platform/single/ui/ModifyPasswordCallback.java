/*
 * Handles the result of a password-change request, reaching the activity through owner.owner. On
 * success it shows a toast, starts DKAccountManagerActivity and finishes the current activity 100
 * ms later. Error codes map to toasts, or to session handling for 1004.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;

import com.bridetra.platform.single.request.ResponseListener;

/**
 * 修改密码请求的回调
 * @see ResponseListener
 */
class ModifyPasswordCallback implements ResponseListener {
	final ModifyPasswordClickListener owner;

	ModifyPasswordCallback(ModifyPasswordClickListener aAction) {
		owner = aAction;
	}

	@Override
	public void onStart(int key) {}

	@Override
	public void onResult(int key, Object data) {
		owner.owner.showToast("dk_modify_pwd_success_hint");
		Intent intent = new Intent(owner.owner, DKAccountManagerActivity.class);
		owner.owner.startActivity(intent);
		// finish is posted through the handler after startActivity, so it runs 100 ms after the
		// new activity is requested.
		owner.owner.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				owner.owner.finish();
			}
		}, 100);
	}

	@Override
	public void onError(int key, int code, String msg) {
		switch (code) {
		case 1003:
			owner.owner.showToast("dk_pwd_pre_error");
			break;
		case 1004:
			owner.owner.onSessionInvalid();
			break;
		case 504:
		case 1000:
		case 1001:
			owner.owner.showToast("dk_user_requesterror_net_dead");
			break;
		// Any code not listed, including 1003's neighbours, gets the generic failure toast.
		default:
			owner.owner.showToast("dk_pwd_modify_failed");
			break;
		}
	}

	@Override
	public void onFinish(int key) {}
}
