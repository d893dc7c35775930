/*
 * Reads the current pixel width or height of the default display by filling a fresh DisplayMetrics
 * from the context's WindowManager; each call queries again and nothing is cached.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
    	WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
	}
    public static int getScreenHeight(Context context) {
    	WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
    	return dm.heightPixels;
    }
}
