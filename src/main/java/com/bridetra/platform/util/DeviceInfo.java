/*
 * Static helpers that read device, app and network facts for the platform. Most of them take their
 * Context from the activity held by DkPlatformManager rather than from a parameter. Missing values
 * and failures become fallbacks such as an empty string or "-100" instead of exceptions, so
 * callers always get a String back.
 */
package com.bridetra.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridetra.platform.DkPlatformManager;

public final class DeviceInfo {

	/**
	 * Filled lazily on the first getImei call and reused after that, so the telephony service is
	 * looked up once per process.
	 */
	private static TelephonyManager telephonyManager = null;

	/**
	 * 获取手机imei号
	 * 
	 * @return imei
	 */
	public static String getImei() {
		Context ctx = DkPlatformManager.getInstance().getActivity();
		if (null == telephonyManager) {
			telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// A null and an empty IMEI both become "", and getDeviceId relies on that "" to choose its
		// default.
		String imei = telephonyManager.getDeviceId();
		if (null != imei && imei.length() > 0) {
			return imei;
		}
		return "";
	}

	/**
	 * 获取应用配置信息
	 * 
	 * @return
	 */
	public static String getMetaData(String key) {
		// "-100" is returned both when the key is absent and when any lookup fails. One such
		// failure is a manifest with no meta-data, where metaData is null. Callers cannot tell
		// these cases apart.
		String appKey = "-100";
		try {
			Context ctx = DkPlatformManager.getInstance().getActivity();
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object _object = appInfo.metaData.get(key);
			if (_object == null) {
				appKey = "-100";
			} else {
				// Non-string meta-data is converted with toString, so an integer 123 comes back as
				// "123".
				appKey = _object.toString();
			}
		} catch (Exception e) {
		}
		return appKey;
	}

	/**
	 * 获取应用版本号
	 * 
	 * @return
	 */
	public static String getAppVersion() {
		try {
			Context ctx = DkPlatformManager.getInstance().getActivity();
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取游戏唯一标识号
	 * 
	 * @return
	 */
	public static String getActivityName() {
		String activityName = "";
		Activity activity = DkPlatformManager.getInstance().getActivity();
		if (null != activity) {
			// The result is the id built by DeviceIdUtil from the activity, not an activity name,
			// or "" while no activity is set.
			activityName = DeviceIdUtil.getUniqueId(activity);
		}
		return activityName;
	}

	/**
	 * 获取Android ID
	 * 
	 * @return
	 */
	public static String getAndroidId() {
		String androidId = "";
		Context ctx = DkPlatformManager.getInstance().getActivity();
		if (null == ctx) {
			return androidId;
		}
		androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Turns a null from the settings provider into "", so callers never see null.
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		return androidId;
	}

	public static void dialPhone(Context context, String phoneNO) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
		// place the call.
		intent.setData(Uri.parse("tel:" + phoneNO));
		context.startActivity(intent);
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/** The phone's id, or the given default when there is none. */
	public static String getDeviceId(String otherwise) {
		String imei = getImei();
		return "".equals(imei) ? otherwise : imei;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSdkVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkType(Context context) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network that is not Wi-Fi, such as ethernet, is reported as "mobile".
		return info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
