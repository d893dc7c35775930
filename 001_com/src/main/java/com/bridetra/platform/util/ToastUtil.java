/*
 * Shows toast messages through one shared Toast: the first call creates it, later calls reuse it,
 * replacing the text when the message changes. A repeated message is shown again only after a time
 * gap, and the two helpers resolve a string resource or pass Toast.LENGTH_LONG.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	protected static Toast toast = null;
	private static String lastMessage;
	private static long lastShowTime = 0;
	private static long nowTime = 0;

	public static void showToast(Context context, String message, int last) {
		if (toast == null) {
			toast = Toast.makeText(context, message, last);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			nowTime = System.currentTimeMillis();
			// The message must not be null, since equals is called on it.
			if (!message.equals(lastMessage)) {
				lastMessage = message;
				toast.setText(message);
				toast.show();
			} else {
				// Identical text is re-shown only when the time since lastShowTime exceeds the
				// value passed as last.
				if (nowTime - lastShowTime > last) {
					toast.show();
				}
			}
		}
		lastShowTime = nowTime;
	}

	public static void showToastById(Context context, int id, int last) {
		String message = context.getString(id);
		showToast(context, message, last);
	}

	public static void showLongToast(Context context, String message) {
	    showToast(context, message, Toast.LENGTH_LONG);
	}
}
