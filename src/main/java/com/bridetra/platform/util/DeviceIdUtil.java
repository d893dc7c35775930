/*
 * Derives a device identifier once per process: it reads the telephony device id and the Android
 * ID, persists each in private preferences the first time, and caches in a static field the
 * HashUtil.md5Hex of a fixed prefix plus both values.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceIdUtil {
	private static String cachedId = null;

	public static String getUniqueId(Context context) {
		if (cachedId == null) {
			SharedPreferences sp = context.getSharedPreferences("bids",
					Context.MODE_PRIVATE);
			// An empty value is persisted too, so a device id that was unavailable once stays
			// empty on later runs instead of being fetched again.
			String imei = sp.getString("i", null);
			if (imei == null) {
				imei = getImei(context);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("i", imei);
				editor.commit();
			}

			String androidId = sp.getString("a", null);
			if (androidId == null) {
				androidId = getAndroidId(context);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("a", androidId);
				editor.commit();
			}
			String src = "com.bridetra" + imei + androidId;
			cachedId = HashUtil.md5Hex(src.getBytes(), true);
		}
		return cachedId;
	}

	private static String getImei(Context context) {
		String phoneID = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
		// A missing permission (SecurityException) or a null or empty id all yield an empty
		// string.
		if (tm != null) {
			try {
				phoneID = tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
				phoneID = "";
			}
			if (TextUtils.isEmpty(phoneID)) {
				phoneID = "";
			}
		}
		return phoneID;
	}

	private static String getAndroidId(Context context) {
		String androidId = "";
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		return androidId;
	}
}
