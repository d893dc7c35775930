package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether WeChat, which the cashier's WeChat payment needs, is installed.
 */
public class AppInstallChecker {

	public static boolean isWechatAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
