package com.bridetra.platform.single.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bridetra.platform.single.ui.DKRecommendActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Dates, sizes and app helpers of the exit dialog, the download list and the cashier.
 */
public class DateUtil {

	private static final Random RANDOM = new Random();

	/** The current local time in the given pattern, such as "yyyy-MM-dd HH:mm:ss". */
	public static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static String formatNow(String pattern) {
		return format(pattern);
	}

	/** Today as "yyyyMMdd", the key that daily pay amounts are kept under. */
	public static String getDate() {
		return format("yyyyMMdd");
	}

	/** A size in bytes as text: "512B", "20.5K", "13.2M". */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", bytes / 1024f);
		}
		return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
	}

	/** A download count to show for a game whose own count is too small to show (1000 to 9999). */
	public static int randomDownloadCount() {
		return 1000 + RANDOM.nextInt(9000);
	}

	/** The game's name, as its app label. */
	public static String getAppName(Activity activity) {
		return getGameName(activity);
	}

	public static String getGameName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/** True when the package is installed at the given version code or a later one. */
	public static boolean isInstalled(Context context, String packageName, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isQQInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the link in the phone's browser. */
	public static void openUri(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void openUrl(Activity activity, String url) {
		openUri(activity, url);
	}

	/** Opens the page in the SDK's recommend screen, which reads it from the extra named key. */
	public static void openPage(String url, Context context, String key) {
		Intent intent = new Intent(context, DKRecommendActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(key, url);
		context.startActivity(intent);
	}
}
