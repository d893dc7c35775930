package com.bridetra.platform.single.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Reads the default display's pixel width or height through the WindowManager of the given
 * context. DensityUtil's getScreenWidth and getScreenHeight read the application Resources'
 * DisplayMetrics instead.
 */
public class ScreenSize {
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		// getMetrics fills the freshly created DisplayMetrics in place.
		defaultDisplay.getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		defaultDisplay.getMetrics(metrics);
		return metrics.heightPixels;
	}
}
