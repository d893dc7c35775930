/*
 * Holds the platform's app-level callbacks in static fields, one slot per kind, with setters that
 * replace the current listener and on* methods that forward an event only when a listener is set.
 * DkPlatform fills some slots directly, such as the charge-center exit and logout listeners.
 * backToCpGame returns to the game's activity through callbackActivity.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.content.Intent;

import com.bridetra.platform.util.DkNoProguard;

public class DkProCallbackListener implements DkNoProguard {

	// 此处应该还有强引用的问题
	public static OnLoginProcessListener mOnLoginProcessListener;
	public static OnUserLogoutLister mOnUserLogoutLister;
	public static OnExitChargeCenterListener mOnPlatformBackgroundListener;
	public static OnAppVersionUpdateListener mOnAppVersionUpdateListener;

	/**
	 * Only its class is used, to build the intent in backToCpGame; null makes that method do
	 * nothing.
	 */
	public static Activity callbackActivity;

	/**
	 * 充值中心退出回调
	 * 
	 */
	public interface OnExitChargeCenterListener extends DkNoProguard {
		public void doOrderCheck(boolean isOrderStart, String orderInfo);
	}

	/**
	 * 登录登出回调
	 */
	public interface OnLoginProcessListener extends DkNoProguard {

		public void onLoginProcess(int code);
	}

	/**
	 * 会话失效回调
	 * 
	 */
	public interface OnSessionInvalidListener extends DkNoProguard {
		public void onSessionInvalid();
	}

	/**
	 * 登录页销毁回调
	 * 
	 */
	public interface OnLoginPageDestroyedListener extends DkNoProguard {
		public void onLoginPageDestroyed();
	}

	public static void setOnLoginProcessListener(
			OnLoginProcessListener onLoginProcessListener) {
		mOnLoginProcessListener = onLoginProcessListener;
	}

	/**
	 * With no listener set the code is dropped without error; every on* method below applies the
	 * same null check.
	 */
	public static void onLoginProcess(int code) {
		if (mOnLoginProcessListener != null) {
			mOnLoginProcessListener.onLoginProcess(code);
		}
	}
	
	public static void setOnUserLogoutLister(
			OnUserLogoutLister onUserLogoutLister) {
		mOnUserLogoutLister = onUserLogoutLister;
	}

	public static void onUserLogout() {
		if (mOnUserLogoutLister != null) {
			mOnUserLogoutLister.onUserLogout();
		}
	}

	/**
	 * CP游戏 在从充值中心返回游戏到时候 自己收到请求后在自己处理的一些事情
	 * @see #backToCpGame(Activity)
	 * @param onPlatformBackgroundListener
	 */
	public static void setOnPlatformBackgroundListener(
			OnExitChargeCenterListener onPlatformBackgroundListener) {
		mOnPlatformBackgroundListener = onPlatformBackgroundListener;
	}

	public static void onPlatformBackground(boolean isOrderStart,
			String orderInfo) {
		if (mOnPlatformBackgroundListener != null) {
			mOnPlatformBackgroundListener.doOrderCheck(isOrderStart,
					orderInfo);
		}
	}

	public static void backToCpGame(Activity activity) {
		if (callbackActivity != null) {
			Intent intent = new Intent(activity, callbackActivity.getClass());
			// CLEAR_TOP finishes the activities above an existing instance of the target in the
			// task, so the game's activity ends up on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	public interface OnAppVersionUpdateListener<T> extends DkNoProguard{
		void callback(int code, T data);
	}

	public static void setOnAppVersionUpdateListener(
			OnAppVersionUpdateListener listener) {
		// Takes the raw type, so data of any type reaches callback without a type check.
		mOnAppVersionUpdateListener = listener;
	}
	
	//  此接口必现是阻塞的同步返回接口
	public static <T> void onAppVersionUpdateListener(int code, T data){
		if (mOnAppVersionUpdateListener != null) {
			mOnAppVersionUpdateListener.callback(code, data);
		}
	}

	public interface OnUserLogoutLister extends DkNoProguard {
		public void onUserLogout();
	}
}
