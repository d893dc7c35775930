/*
 * Wraps one private SharedPreferences file in a process-wide singleton, with typed setters that
 * commit synchronously and getters that return fixed defaults.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DkPreferences {

	private final SharedPreferences prefs;
	/**
	 * Created on the first getInstance call, so the context passed then opens the file used for
	 * the rest of the process.
	 */
	private static DkPreferences instance;
	// 仅本应用可读可写
	private final int mode = Context.MODE_PRIVATE;

	private DkPreferences(Context context, String name) {
		prefs = context.getSharedPreferences(name, mode);
	}

	public static DkPreferences getInstance(Context context) {
		if (null == instance) {
			instance = new DkPreferences(context, "com_dk_shared_preferences");
		}
		return instance;
	}

	public boolean putString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes the change before returning and reports whether it succeeded.
		return editor.commit();
	}

	public String getString(String key) {
		// A missing key reads as an empty string, and so does a key cleared by clearString.
		return prefs.getString(key, "");
	}

	public boolean putInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean putBoolean(String key, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean putLong(String key, long value) {
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean clearString(String key) {
		Editor editor = prefs.edit();
		// Stores an empty string rather than removing the key, so getString cannot tell a cleared
		// key from one never set.
		editor.putString(key, "");
		return editor.commit();
	}
}
