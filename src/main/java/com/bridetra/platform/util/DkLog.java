package com.bridetra.platform.util;

import android.util.Log;

/**
 * Tagged logger: getLogger(tag) returns a logger writing to android.util.Log under that tag.
 */
public class DkLog {
	private final String tag;

	private DkLog(String tag) {
		this.tag = tag;
	}

	public static DkLog getLogger(String tag) {
		return new DkLog(tag);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}
}
