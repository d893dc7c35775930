package com.bridetra.platform.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bridetra.platform.DkPlatform;

/**
 * The phone and the game as the instance API's requests describe them. The context is the
 * platform's application context.
 */
public class PhoneInfo {

	private static Context context() {
		return DkPlatform.getInstance().getApplicationContext();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei() {
		try {
			String imei = telephony().getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceUniqueId() {
		return DeviceIdUtil.getUniqueId(context());
	}

	public static boolean isSimReady() {
		return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" any other or none.
	 */
	public static String getSimOperator() {
		String operator = telephony().getSimOperator();
		if (operator == null) {
			return "0";
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return "1";
		} else if (operator.equals("46001") || operator.equals("46006")) {
			return "2";
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "3";
		}
		return "0";
	}

	/**
	 * The manifest meta-data value of the key, "" when there is none.
	 */
	public static String getMetaData(String key) {
		try {
			ApplicationInfo info = context().getPackageManager().getApplicationInfo(
					context().getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getVersionName() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void dialPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}
}
