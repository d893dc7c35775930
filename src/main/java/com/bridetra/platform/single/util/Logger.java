package com.bridetra.platform.single.util;

import android.util.Log;

/**
 * The SDK's log: a named logger writes to android.util.Log under its name as the tag. The static
 * calls, made without a logger at hand, write under the SDK's own tag.
 */
public class Logger {

	private static final String SDK_TAG = "DKSingleSDK";

	private final String tag;

	private Logger(String tag) {
		this.tag = tag == null || tag.length() == 0 ? SDK_TAG : tag;
	}

	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	public static Logger create(String tag) {
		return new Logger(tag);
	}

	public static Logger forTag(String tag) {
		return new Logger(tag);
	}

	public void debug(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void log(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void trace(String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public void info(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(SDK_TAG, String.valueOf(msg));
	}

	public static void logInfo(String msg) {
		Log.i(SDK_TAG, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(SDK_TAG, String.valueOf(msg));
	}
}
