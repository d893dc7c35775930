/*
 * Helpers to download, check and install an APK from external storage. downloadApk streams a URL
 * to a file on a worker thread, reports percent progress to a Handler, and stores the content
 * length under "helpersize". isDownloadComplete later compares that stored length with the file
 * size.
 */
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkManager {

	public static boolean isStorageMounted() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}


	/**
	 * Returns an empty path when external storage is not mounted.
	 */
	public static String getApkCachePath() {
		String apkPath = "";
		if (isStorageMounted()) {
			apkPath = Environment.getExternalStorageDirectory().getPath()
					+ "/download_cache/action.apk";
		}
		return apkPath;
	}


	/**
	 * The archive is parsed first. If it can't be read or has no applicationInfo, or any exception
	 * occurs, a failure toast is shown and the file is deleted instead of launching the installer.
	 */
	public static void installApk(Context context, String _path) {
		File updateFile = new File(_path);
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm
					.getPackageArchiveInfo(updateFile.getAbsolutePath(),
							PackageManager.GET_ACTIVITIES);
			if (info != null) {
				if (info.applicationInfo != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(updateFile),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				} else {
					ToastUtil.show(
							context,
							context.getResources().getString(
									DkResources.getStringId(context,
											"dk_assistant_failed")));
					updateFile.delete();
				}
			} else {
				ToastUtil.show(
						context,
						context.getResources().getString(
								DkResources.getStringId(context, "dk_assistant_failed")));
				updateFile.delete();
			}
		} catch (Exception e) {
			ToastUtil.show(
					context,
					context.getResources().getString(
							DkResources.getStringId(context, "dk_assistant_failed")));
			updateFile.delete();
		}
	}

	/**
	 * The swallowed NameNotFoundException leaves pkgInfo null, so a missing package gives false.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pkgInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The length is stored before the status check, so a non-200 reply still overwrites
	 * "helpersize" but writes no file. Each read sends a message with what=1 and "present" set to
	 * a percentage. For example, 250 of 1000 bytes gives 25. An unknown length (-1) always reports
	 * 0. The inner catch drops errors silently, so the handler gets no failure message. The
	 * download_cache folder is created, but the data goes to saveAddr.
	 */
	public static void downloadApk(final Context context, final String url,
			final Handler handler, final String saveAddr) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String urlAddress = url;
					File cachePath = new File(
							Environment.getExternalStorageDirectory()
									+ "/download_cache");
					if (!cachePath.exists()) {
						cachePath.mkdirs();
					}
					HttpGet httpRequestGet = new HttpGet(urlAddress);
					HttpResponse httpResponse = null;
					try {
						httpResponse = new DefaultHttpClient()
								.execute(httpRequestGet);
						long lens = 0;
						lens = httpResponse.getEntity().getContentLength();
						DkPreferences.getInstance(context).putLong("helpersize", lens);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							InputStream input = httpResponse.getEntity()
									.getContent();
							FileOutputStream fos = new FileOutputStream(
									saveAddr);
							byte[] buf = new byte[8192];
							int ch = -1;
							long progress = 0;
							int present = 0;
							while ((ch = input.read(buf)) != -1) {
								fos.write(buf, 0, ch);
								progress += ch;
								present = lens > 0 ? (int) (progress * 100 / lens) : 0;
								Message msg = new Message();
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putInt("present", present);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
							fos.close();
							input.close();
							startInstallIntent(saveAddr, context);
						}
					} catch (Exception e) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context on the download thread.
	 */
	private static void startInstallIntent(String _path, Context mActivity) {
		File updateFile = new File(_path);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(updateFile),
				"application/vnd.android.package-archive");
		mActivity.startActivity(intent);

	}

	/**
	 * True only when the file exists and its length equals the length stored by downloadApk.
	 */
	public static boolean isDownloadComplete(String _path, Context context) {

		File updateFile = new File(_path);
		if (updateFile.exists()) {
			if (DkPreferences.getInstance(context).getLong("helpersize") != updateFile
					.length()) {
				return false;
			} else
				return true;
		} else {
			return false;
		}
	}
}
