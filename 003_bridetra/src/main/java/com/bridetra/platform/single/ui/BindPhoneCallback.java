package com.bridetra.platform.single.ui;

import android.content.Intent;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.request.UserManager;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ToastUtil;

/**
 * Handles the phone binding request started from the account screen reached through owner.this$0.
 */
class BindPhoneCallback implements ResponseListener {

	final DKAccountManagerActivity$7 owner; // compiler-generated field
	
	BindPhoneCallback(DKAccountManagerActivity$7 owner)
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
		PreferenceStore.getInstance(owner.this$0).remove("dk_bind_phone_verifycode");
		PreferenceStore.getInstance(owner.this$0).remove("dk_bind_phone_verifycode_last_accesstime");
		PreferenceStore.getInstance(owner.this$0).remove("dk_bind_phone_verifycode_phone_number");
		
		ToastUtil.showToast(owner.this$0, "手机绑定成功!");
		
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(owner.this$0.userId);
		userInfo.setPhoneNumber(owner.this$0.message);
		UserManager.getInstance().updateUserInfo(userInfo);
		
		// Opens a new account screen first, then finishes this one 100 ms later.
		Intent intent = new Intent(owner.this$0, DKAccountManagerActivity.class);
		owner.this$0.startActivity(intent);
		
		//结束掉第一层的account界面
		owner.this$0.handler.postDelayed(new Runnable(){
			public void run() {
				//Activity finish delay
				owner.this$0.finish();
			}
		}, 100l);
	}

	@Override
	public void onFinish(int requestCode) {
		
	}

	@Override
	public void onError(int requestCode, int erroCode, String erroMsg) {
		// Codes 504, 1000 and 1001 all show the network error message; 1004 hands off to the
		// session-invalid handling; any other code shows a generic failure.
		switch(erroCode){
		case 1012:
			owner.this$0.showToast("dk_phonenum_had_bind");
			break;
		case 1008:
			owner.this$0.showToast("dk_verfifycode_timeout");
			break;
		case 504:
		case 1000:
		case 1001:
			owner.this$0.showToast("dk_user_requesterror_net_dead");
			break;
		case 1004:
			owner.this$0.onSessionInvalid();
			break;
		default:
			owner.this$0.showToast("dk_bind_phone_failed");
			break;
		}
	}

}
