/*
 * Reads saved login values from SharedPreferences: user name, auto-login sign, auto-login flag and
 * SIM number. A missing key gives null, or false for the flag. The file is chosen per SIM, and
 * nothing is written here.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPreferences {

	private static final int PREFS_MODE = 32768;

	/**
	 * The file name is the current SIM subscriber id, or "snsPreferences" when that id is null, so
	 * changing the SIM changes which store is read.
	 */
	private static SharedPreferences getPreferences(Context context) {
		String simSubId = DeviceInfo.getSimSubscriberId(context);
		String key = (null == simSubId) ? "snsPreferences" : simSubId;
		return context.getSharedPreferences(key, PREFS_MODE);
	}

	public static String getUserName(Context context) {
		return getPreferences(context).getString("userName", null);
	}
	
	public static String getAutoLoginSign(Context context) {
	    return getPreferences(context).getString("autoLoginSign", null);
	}

	public static boolean isAutoLogin(Context context) {
		return getPreferences(context).getBoolean("autoLogin", false);
	}
	
	public static String getSimNumber(Context context) {
        return getPreferences(context).getString("simNum", null);
    }
}
