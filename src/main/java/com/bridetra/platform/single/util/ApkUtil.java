package com.bridetra.platform.single.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.bridetra.platform.single.crypto.CipherUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Dates for the once-a-day refreshes, sizes and download counts for display, and the downloads
 * and installs of recommended games through the system DownloadManager.
 */
public class ApkUtil {

	/** Directory of the app's own external files that the recommended games are downloaded to. */
	public static final String downloadDir = "download";

	/** Shown for a game whose download count is missing or small; fixed for the process. */
	private static final int DEFAULT_DOWNLOAD_COUNT = 1000 + new Random().nextInt(9000);

	public static int getDefaultDownloadCount() {
		return DEFAULT_DOWNLOAD_COUNT;
	}

	/**
	 * A size in bytes as megabytes with two decimals, such as "12.50M".
	 */
	public static String formatSize(long size) {
		return String.format(Locale.US, "%.2fM", size / (1024f * 1024f));
	}

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Today's key: the once-a-day requests compare it with the value saved by their last success.
	 */
	public static String getDateStamp() {
		return getCurrentDate("yyyyMMdd");
	}

	/**
	 * Saved when the owned items were stored; read back against getDateStamp.
	 */
	public static String getCurrentTime() {
		return getDateStamp();
	}

	/**
	 * Saved when the pay channels were stored; read back against getDateStamp.
	 */
	public static String getCurrentVersion() {
		return getDateStamp();
	}

	/**
	 * True when the package is installed at versionCode or later.
	 */
	public static boolean isAppInstalled(Context context, String packageName, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Queues the download with the system DownloadManager and keeps its id under the package name,
	 * where the download checks look it up.
	 */
	public static void downloadApk(Context context, String fileName, String title, String url,
			String packageName) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationInExternalFilesDir(context, downloadDir, fileName);
		long id = manager.enqueue(request);
		SharedPrefs.getInstance(context).putLong(packageName, id);
	}

	/**
	 * The DownloadManager status of the download, or 0 when it is unknown.
	 */
	public static int getDownloadStatus(Context context, long downloadId) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
		int status = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * A preference value as SharedPrefs stores it encrypted: CipherUtil under the game's app key.
	 */
	public static String encrypt(String value) {
		CipherUtil cipher = CipherUtil.getInstance();
		cipher.init();
		return cipher.encrypt(value);
	}

	public static String decrypt(String value) {
		CipherUtil cipher = CipherUtil.getInstance();
		cipher.init();
		return cipher.decrypt(value);
	}

	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
