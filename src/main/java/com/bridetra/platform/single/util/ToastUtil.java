/*
 * Shows user-facing toasts through one shared Toast object, reusing it with new text rather than
 * creating another, and skips re-showing the same message unless enough time has passed.
 * handleNetworkError maps the no-network case and a fixed set of error codes to Chinese messages,
 * otherwise falling back to a debug-only toast built from the code and message.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.widget.Toast;

import com.bridetra.platform.single.network.NetworkUtil;

public class ToastUtil {
	protected static Toast toast = null;
	private static long lastShowTime = 0L;
	private static long currentTime = 0l;
	private static String lastMessage;

	/**
	 * 处理sdk运行过程中的一些常见网络错误,如果不是常见的错误返回false表示没有处理
	 */
	public static boolean handleNetworkError(Context context,int statusCode,int msgcode,int errorcode,String errMsg){
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(context, "无网络连接!");
			return true;
		}
		switch(errorcode){
		case 1001:
			showToast(context, "网络错误,请稍后再试!");
			return true;
		case 4504:
			showToast(context, "网络超时,请稍后再试!");
			return true;
		case 41000:
		case 41017:
			showToast(context, "网络参数错误,请稍后再试!");
			return true;
		case 42003:
			showToast(context, "网络不给力,请稍后再试!");
			return true;
		}
		// Unhandled codes return false so the caller can deal with them; the detail toast appears
		// only when Constants.DEBUG is set.
		showIfDebug(context, "errorcode:"+errorcode+"\n"+errMsg);
		return false;
	}
	
	public static void showIfDebug(Context context,String text,int type){
		if(!Constants.DEBUG){
			return ;
		}
		showToast(context, text, type);
	}
	public static void showIfDebug(Context context,String text){
		if(!Constants.DEBUG){
			return ;
		}
		showToast(context, text);
	}

	/**
	 * 吐出一个Toast提示,如果长时间不消失,请用 {@link Toast#cancel()}
	 */
	public static void showToast(Context context, String text, int type) {
		// The first Toast is made with the first caller's context and kept in the static field;
		// later calls only change its text, so later context arguments go unused.
		if (toast == null) {
			toast = Toast.makeText(context, text, type);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
			if (text.equals(lastMessage)) {
				if (currentTime - lastShowTime > type) {
					toast.show();
				}
			} else {
				lastMessage = text;
				toast.setText(text);
				toast.show();
			}
		}
		lastShowTime = currentTime;
	}

	/**
	 * 吐出一个Toast提示,如果长时间不消失,请用 {@link Toast#cancel()}
	 */
	public static void showResToast(Context context, int resId, int type) {
		showToast(context, context.getString(resId), type);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

}
