/*
 * Keeps process-wide static listener slots that the game fills through setters, and forwards each
 * SDK result string to the matching listener. When their slot is empty, most report methods fall
 * back to mIdksdkCallBack, which relaunches the game's launch activity; onInitComplete does
 * nothing instead. Each setter replaces the earlier listener, and the fallback needs
 * DkPlatformManager to hold an Activity already.
 */
package com.bridetra.platform;

import android.content.Intent;

import com.bridetra.platform.service.SdkService;
import com.bridetra.platform.util.DkNoProguard;

/**
 * 回调类
 */
public class DKProCallbackListener implements DkNoProguard {

	private static IDKSDKCallBack mOnsessionFailedListener;
	
	private static IDKSDKCallBack mDKSuspendWindowListener;
	private static IDKSDKCallBack mOnLoginProcessListener;
	private static IDKSDKCallBack mDKSupportForAPIListner;
	private static IDKSDKCallBack mOnInitCompleteListener;

	public static void setmOnInitCompleteListener(IDKSDKCallBack listener) {
		mOnInitCompleteListener = listener;
	}

	/**
	 * The init's answer ({"init_state":...}) to the game's init callback.
	 */
	public static void onInitComplete(String result) {
		if (mOnInitCompleteListener != null) {
			mOnInitCompleteListener.onResponse(result);
		}
	}
	
	public static void setmOnsessionFailedListener(IDKSDKCallBack listener){
		mOnsessionFailedListener = listener;
	}
	
	public static void onSessionFailed(String failcode){
		if(mOnsessionFailedListener != null){
			mOnsessionFailedListener.onResponse(failcode);
		}else{
			mIdksdkCallBack.onResponse(null);
		}
	}

	public static void setmDKSupportForAPIListner(IDKSDKCallBack listener){
		mDKSupportForAPIListner = listener;
	}

	public static void setOnLoginProcessListener(IDKSDKCallBack listener) {
		mOnLoginProcessListener = listener;
	}
	
	public static void setDKSuspendWindowListener(
			IDKSDKCallBack dKSuspendWindowListener) {
		DKProCallbackListener.mDKSuspendWindowListener = dKSuspendWindowListener;
	}
	
	public static void onLoginProcess(String isLogined) {
		if(mOnLoginProcessListener != null){
			mOnLoginProcessListener.onResponse(isLogined);
		}else{
			mIdksdkCallBack.onResponse(null);
		}
	}

	/**
	 * 悬浮窗切换账号
	 * */
	public static void onSuspendWindowChangeUser(String isChangeuser) {
		// With a listener set, login state is cleared and SdkService is stopped before the game is
		// told about the account change.
		if (null != mDKSuspendWindowListener) {

			// 清除登录状态
			DkPlatformManager.getInstance().clearLoginState();
			SdkService.getInstance().stopService(DkPlatformManager.getInstance().getActivity());
			// 回调给游戏
			mDKSuspendWindowListener.onResponse(isChangeuser);
		} else {
			mIdksdkCallBack.onResponse(null);
		}
		
		// Runs in both branches, so the SDK's current screen closes whether or not a listener was
		// set.
		DkPlatformManager.getInstance().getFunctionHandler().getCurrentActivity().finish();
	}

	/**
	 * 未设置回调时，重新启动游戏的启动界面
	 */
	private static IDKSDKCallBack mIdksdkCallBack = new IDKSDKCallBack() {
		
		@Override
		public void onResponse(String response) {
			// Builds the game's own launch intent from the stored Activity's package name; the
			// response string is ignored.
			Intent intent = DkPlatformManager.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage(DkPlatformManager.getInstance().getActivity().getPackageName());  
			// If the launch activity is already in the task, CLEAR_TOP closes the activities above
			// it, so the game returns to its first screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DkPlatformManager.getInstance().getActivity().startActivity(intent);
		}
	};
	
	public static void onDKSupportForAPILoginProcess(String isLogined) {
		if(mDKSupportForAPIListner != null){
			mDKSupportForAPIListner.onResponse(isLogined);
		}else{
			mIdksdkCallBack.onResponse(null);
		}
	}

}
