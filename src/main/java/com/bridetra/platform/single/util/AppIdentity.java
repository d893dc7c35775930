package com.bridetra.platform.single.util;

import android.content.Context;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

/**
 * The key under which the pay centre keeps the game's channel settings (daily quotas, billing
 * prefix, MDO support): the app key the game's manifest gives.
 */
public class AppIdentity {
	public static String getAppKey(Context context) {
		return String.valueOf(DKSingleSDKSettings.SDK_APPKEY);
	}
}
