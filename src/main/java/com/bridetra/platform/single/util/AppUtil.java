package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * What the SDK reads about the game's app and the apps beside it.
 */
public class AppUtil {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** The game's app key from its manifest meta-data dksdk_appkey, or null when none is set. */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object appKey = appInfo.metaData == null ? null : appInfo.metaData.get("dksdk_appkey");
			return appKey == null ? null : appKey.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** True when WeChat, which WeChat pay ("tencentmm") goes through, is installed. */
	public static boolean isTencentMMAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
