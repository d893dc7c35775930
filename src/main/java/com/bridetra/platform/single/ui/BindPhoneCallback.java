/*
 * Reacts to the reply to a phone-binding request made from the activity reached through
 * owner.owner. On success it clears the cached verification-code entries, saves the user id and
 * bound number as account info, opens the account manager screen and finishes the current activity
 * shortly after. On error it maps the returned code to a toast resource key or to the
 * session-invalid path; onStart and onFinish do nothing.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ToastUtil;

/**
 * Handles the phone binding request started from the account screen reached through owner.owner.
 */
class BindPhoneCallback implements ResponseListener {

	final BindPhoneClickListener owner; // compiler-generated field
	
	BindPhoneCallback(BindPhoneClickListener owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void onStart(int requestCode) {
		
	}
	
	@Override
	public void onResult(int requestCode, Object obj){
		//清空验证码缓存
		PreferenceStore.getInstance(owner.owner).remove("dk_bind_phone_verifycode");
		PreferenceStore.getInstance(owner.owner).remove("dk_bind_phone_verifycode_last_accesstime");
		PreferenceStore.getInstance(owner.owner).remove("dk_bind_phone_verifycode_phone_number");
		
		ToastUtil.showToast(owner.owner, "手机绑定成功!");
		
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(owner.owner.userId);
		// The bound number is read from owner.owner.message.
		userInfo.setPhoneNumber(owner.owner.message);
		AccountServiceProvider.getInstance().saveAccountInfo(userInfo);
		
		Intent intent = new Intent(owner.owner, DKAccountManagerActivity.class);
		owner.owner.startActivity(intent);
		
		//结束掉第一层的account界面
		owner.owner.handler.postDelayed(new Runnable(){
			public void run() {
				//Activity finish delay
				owner.owner.finish();
			}
		}, 100l);
	}

	@Override
	public void onFinish(int requestCode) {
		
	}

	@Override
	public void onError(int requestCode, int erroCode, String erroMsg) {
		// 1012 and 1008 get their own messages, 504, 1000 and 1001 share the network-error
		// message, 1004 calls onSessionInvalid() instead of showing a toast, and every other code
		// shows the generic bind failure.
		switch(erroCode){
		case 1012:
			owner.owner.showToast("dk_phonenum_had_bind");
			break;
		case 1008:
			owner.owner.showToast("dk_verfifycode_timeout");
			break;
		case 504:
		case 1000:
		case 1001:
			owner.owner.showToast("dk_user_requesterror_net_dead");
			break;
		case 1004:
			owner.owner.onSessionInvalid();
			break;
		default:
			owner.owner.showToast("dk_bind_phone_failed");
			break;
		}
	}

}
