/*
 * Gives static access to the single store. The first getStore call lazily builds one provider
 * under a private lock, and that provider takes the holder using the platform's application
 * context. Every call returns that holder's store.
 */
package com.bridetra.platform.userstore;

import android.content.Context;

import com.bridetra.platform.DkPlatform;

public final class StoreProvider {
	private StoreHolder holder;
	private static StoreProvider INSTANCE = null;
	private static final Object lock = new Object();
	
	private StoreProvider() {
		Context context = DkPlatform.getInstance().getApplicationContext();
		holder = StoreHolder.getInstance(context);
	}

	public synchronized static UserStore getStore() {
		return getInstance().fetchStore();
	}
	
	private synchronized UserStore fetchStore() {
		return holder.getStore();
	}

	private static StoreProvider getInstance() {
		synchronized (lock) {
			if (INSTANCE == null) {
				INSTANCE = new StoreProvider();
			}
		}
		return INSTANCE;
	}
}
