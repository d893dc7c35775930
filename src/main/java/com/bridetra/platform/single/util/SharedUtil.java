package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * The SDK's preferences under the name that the real-name page, the anti-addiction service and
 * the device id use; the same file and values as PrefsStore.
 */
public class SharedUtil extends PrefsStore {

	private static SharedUtil instance;

	private SharedUtil(Context context) {
		super(context);
	}

	public static synchronized SharedUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedUtil(context);
		}
		return instance;
	}

	public boolean saveInt(String key, int value) {
		return putInt(key, value);
	}

	public boolean saveString(String key, String value) {
		return putString(key, value);
	}

	public boolean removeKey(String key) {
		return prefs.edit().remove(key).commit();
	}
}
