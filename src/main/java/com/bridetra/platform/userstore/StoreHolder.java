/*
 * Holds one process-wide SqliteUserStore built on the first getInstance call. Each call overwrites
 * the static context, but only the first call's context reaches the store.
 */
package com.bridetra.platform.userstore;

import android.content.Context;

public class StoreHolder {
	private UserStore store = null;
	private static StoreHolder INSTANCE = null;
	private static Context context = null;

	public static synchronized StoreHolder getInstance(Context context) {
		StoreHolder.context = context;
		if (INSTANCE == null) {
			INSTANCE = new StoreHolder();
		}
		return INSTANCE;
	}

	private StoreHolder() {
		store = new SqliteUserStore(context);
	}

	public UserStore getStore() {
		return store;
	}
}
