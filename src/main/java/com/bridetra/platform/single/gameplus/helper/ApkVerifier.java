package com.bridetra.platform.single.gameplus.helper;

import android.content.Context;

/**
 * Tells whether a downloaded file is an APK that the package manager can read, so one that can be
 * installed.
 */
public class ApkVerifier {

	public static boolean verify(String apkPath, Context context) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}
}
