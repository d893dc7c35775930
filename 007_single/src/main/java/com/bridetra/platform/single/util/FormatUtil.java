package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Formats and small helpers of the SDK: dates and times as the databases and requests keep them.
 */
public class FormatUtil {

	/** The folder (under external storage) that games are downloaded into. */
	public static final String DOWNLOAD_DIR = "dkgames";

	/** Today as the daily pay tables key it (yyyyMMdd). */
	public static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** The current time as an order records it (yyyy-MM-dd HH:mm:ss). */
	public static String currentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** A preference value as PreferenceStore keeps it encoded (Base64 of its UTF-8 text). */
	public static String encode(String text) {
		return text == null ? null : Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/** The text that encode kept; a value that is not Base64 reads as "". */
	public static String decode(String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** Whether the package is installed. */
	public static boolean isPackageInstalled(Context context, String packageName) {
		return installedVersion(context, packageName) >= 0;
	}

	/** Whether the package is installed at the given version code or a later one. */
	public static boolean isAppInstalled(Context context, String packageName, int versionCode) {
		int installed = installedVersion(context, packageName);
		return installed >= 0 && installed >= versionCode;
	}

	private static int installedVersion(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return -1;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** The download count shown for a game that has too few of its own: 1,000 to 9,999. */
	public static int randomDownloadCount() {
		return 1000 + new Random().nextInt(9000);
	}
}
