package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's SDK app id, from the manifest meta-data dksdk_appid that the game gives.
 */
public class AppInfo {

	/**
	 * "" when the manifest gives no app id.
	 */
	public static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get("dksdk_appid") != null) {
				return String.valueOf(meta.get("dksdk_appid"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
