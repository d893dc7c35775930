package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * The SDK's preferences under the name that the pay and verify screens of one version use; the
 * same file and values as PrefsStore.
 */
public class PreferenceUtil extends PrefsStore {

	private static PreferenceUtil instance;

	private PreferenceUtil(Context context) {
		super(context);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}

	/** Keeps the last order's result, which the cashier reads when it opens next. */
	public boolean saveOrderResult(String orderId, String channel, boolean paySuccess) {
		return putLastOrderStatus(orderId, channel, paySuccess);
	}
}
