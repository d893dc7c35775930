package com.baidu.bdgame.sdk.core;

import android.util.Log;

/**
 * Log output of the SDK; a tag is a string or the class that logs.
 */
public final class Logger {

    private Logger() {
    }

    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    public static void debug(Object tag, String msg) {
        if (SdkConstants.debugMode) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void info(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void log(Object tag, String msg) {
        info(tag, msg);
    }

    public static void warn(Object tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void error(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }
}
