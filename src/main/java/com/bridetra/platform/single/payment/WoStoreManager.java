package com.bridetra.platform.single.payment;

import android.app.Activity;

/**
 * Unicom Wo store billing. Its pay SDK is not part of this program: init keeps the activity only.
 */
public class WoStoreManager {
	private static WoStoreManager instance;
	private Activity activity;

	public static synchronized WoStoreManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new WoStoreManager();
		}
		instance.activity = activity;
		return instance;
	}

	public void init() {
	}
}
