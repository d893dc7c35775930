/*
 * Shows toasts through one shared Toast instance, replacing its text for new messages and holding
 * back quick repeats of the same message.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Created on the first show call with that call's context, then reused for every later
	 * message.
	 */
	protected static Toast toast = null;

	private static String lastMessage;

	private static long lastShowTime = 0;

	private static long currentTime = 0;

	public static void show(Context context, String message, int lengthToastID) {

		if (toast == null) {
			toast = Toast.makeText(context, message, lengthToastID);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis(); // 获取当前时间。
			if (message.equals(lastMessage)) { // 判断是否和上次吐司显示内容是否一致。
				// A repeat of the last message is shown again only when the milliseconds since
				// lastShowTime exceed lengthToastID, the same value given to Toast as its
				// duration.
				if (currentTime - lastShowTime > lengthToastID) {
					toast.show();
				}
			} else {
				lastMessage = message; // 记录上次显示吐司的内容。
				toast.setText(message);
				toast.show();
			}
		}
		// Runs on every path, so a repeat that was held back still moves lastShowTime forward.
		lastShowTime = currentTime;

	}

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

}
