package com.bridetra.platform.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.DkPlatformManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The helper app (com.bridetra.game.helper): whether the wanted version is installed, and its
 * download (one at a time, progress as message 1 with "present" in percent) and install.
 */
public class ApkInstallChecker {
	private static String downloadUrl;
	private static boolean inService;
	private static Thread downloadThread = new Thread();

	/** True when the package is installed with the given version name (any version when empty). */
	public static boolean isInstalled(Context context, String packageName, String versionName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return versionName == null || "".equals(versionName) || versionName.equals(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void setDownloadUrl(String url) {
		downloadUrl = url;
	}

	/** Whether the download runs for a service rather than a page. */
	public static void setInService(boolean service) {
		inService = service;
	}

	public static Thread getDownloadThread() {
		return downloadThread;
	}

	public static String getSavePath() {
		return Environment.getExternalStorageDirectory() + "/bridetra/helper.apk";
	}

	/** Downloads the helper from the URL set before, to the save path. */
	public static void startDownload() {
		downloadApk(DkPlatformManager.getInstance().getContext(), downloadUrl, null, getSavePath());
	}

	public static void download(Context context, String url) {
		downloadApk(context, url, null, getSavePath());
	}

	public static synchronized void downloadApk(final Context context, final String url, final Handler progress,
			final String savePath) {
		if (downloadThread.isAlive() || url == null || "".equals(url)) {
			return;
		}
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					File file = new File(savePath);
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						report(progress, total > 0 ? (int) (done * 100 / total) : 0);
					}
					out.close();
					in.close();
					report(progress, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		downloadThread.start();
	}

	private static void report(Handler progress, int percent) {
		if (progress == null) {
			return;
		}
		Message msg = progress.obtainMessage(1);
		Bundle data = new Bundle();
		data.putInt("present", percent);
		msg.setData(data);
		progress.sendMessage(msg);
	}

	/** True when the file at the path is a downloaded package of the helper with that version. */
	public static boolean isApkDownloaded(String savePath, Context context, String versionName) {
		if (!new File(savePath).exists()) {
			return false;
		}
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(savePath, 0);
		return info != null && (versionName == null || "".equals(versionName) || versionName.equals(info.versionName));
	}

	public static void installApk(Context context, String savePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
