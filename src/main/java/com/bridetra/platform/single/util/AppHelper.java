package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.db.UserDaoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device, date and app helpers of the pay centre and the competition dialogs.
 */
public class AppHelper {

	/**
	 * The device id, "" when it cannot be read.
	 */
	public static String getImei() {
		Context context = DKPlatform.getInstance().getApplicationContext();
		try {
			String id = context == null ? null : ((android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Whose payments are counted: the signed-in account, else this device.
	 */
	public static String getUserKey() {
		if (DKPlatform.getInstance().getApplicationContext() != null) {
			UserInfo user = UserDaoManager.getDao().getUserByState(2);
			if (user != null && user.getUserId() != null) {
				return user.getUserId();
			}
		}
		return getImei();
	}

	/**
	 * Today as yyyyMMdd: daily limits and once-a-day requests are keyed by it.
	 */
	public static String getDateKey() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	/**
	 * The game's name and version, as the operator billing SDK shows them.
	 */
	public static String getAppInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return getAppName(context) + " " + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return getAppName(context);
		}
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Whether the package is installed in the given version or a later one.
	 */
	public static boolean isAppInstalled(Context context, String packageName, String version) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return version == null || "".equals(version) || version.compareTo(String.valueOf(info.versionName)) <= 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hands the download to the system's download manager; its id is kept under the file name.
	 */
	public static void downloadGame(Context context, String fileName, String title, String url) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
		long id = dm.enqueue(request);
		PreferenceStore.getInstance(context).putLong(fileName, id);
	}

	/**
	 * The download's status: 1 pending, 2 running, 4 paused, 8 done, 16 failed, 0 unknown.
	 */
	public static int getDownloadStatus(Context context, long downloadId) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
		try {
			return c != null && c.moveToFirst()
					? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Bytes as megabytes with one decimal, e.g. 1572864 gives "1.5".
	 */
	public static String formatSize(long bytes) {
		return String.format(Locale.US, "%.1f", bytes / (1024f * 1024f));
	}
}
