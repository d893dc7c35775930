package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the login and account screens.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        if (message != null) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
