package com.bridetra.platform.single.util;

import android.util.Log;

/**
 * A named logger over android.util.Log, one per tag.
 */
public class Logger2 {
	private final String tag;

	private Logger2(String tag) {
		this.tag = tag;
	}

	public static Logger2 getLogger(String tag) {
		return new Logger2(tag);
	}

	public void debug(String message) {
		Log.d(tag, String.valueOf(message));
	}

	public void info(String message) {
		Log.i(tag, String.valueOf(message));
	}
}
