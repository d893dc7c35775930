/*
 * A lazily created singleton over one private SharedPreferences file, with synchronous commit
 * writes that return whether the write succeeded.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
	private static PrefsManager instance = null;

	private final int mode = Context.MODE_PRIVATE;
	private final SharedPreferences prefs;

	private PrefsManager(Context context, String string) {
		this.prefs = context.getSharedPreferences(string, mode);
	}

	/**
	 * Only the context from the first call opens the file. Contexts passed on later calls are
	 * ignored.
	 */
	public static PrefsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsManager(context, "com_dk_shared_preferences");
		}
		return instance;
	}

	public boolean putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	/**
	 * This writes an empty string rather than removing the key, so a later getString returns the
	 * same "" it would give for a missing key.
	 */
	public boolean clearString(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, "");
		return editor.commit();
	}

}
