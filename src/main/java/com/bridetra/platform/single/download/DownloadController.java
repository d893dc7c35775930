package com.bridetra.platform.single.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.ui.view.InstalledGamesView;
import com.bridetra.platform.single.util.DateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download controls of the recommend, download and exit views. One version of the code calls
 * its static methods, which run the downloads on the Aria download library and find a download
 * by its game id or its URL; the other calls getInstance(), whose methods hand the work to the
 * game-plus DownloadManager.
 */
public class DownloadController {

	private static DownloadController instance;
	private static final Map<String, Aria.DownloadSchedulerListener> listeners = new HashMap<String, Aria.DownloadSchedulerListener>();
	private static Aria.DownloadSchedulerListener schedulerListener;
	private static int nextKey = 0;

	public static synchronized DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}

	public void startDownload(String gameId, String url, String fileName, String iconUrl, String description,
			String packageName, long apkSize, String versionCode, long downloadedSize) {
		DownloadManager.getInstance().addDownloadTask(gameId, url, fileName, iconUrl, description, packageName,
				apkSize, versionCode, downloadedSize);
	}

	public void stopDownload(String gameId) {
		DownloadManager.getInstance().pauseDownload(gameId);
	}

	public void setDownloadListener(DownloadCallback listener) {
		DownloadManager.getInstance().setDownloadListener(listener);
	}

	private static DownloadReceiver receiver() {
		return Aria.download(DownloadController.class);
	}

	/**
	 * The download of the game whose id or download URL is key, or null.
	 */
	public static DownloadEntity getDownloadEntity(String key) {
		List<DownloadEntity> tasks = getDownloadTasks();
		for (int i = 0; key != null && tasks != null && i < tasks.size(); i++) {
			DownloadEntity entity = tasks.get(i);
			if (key.equals(entity.getGameID()) || key.equals(entity.getDownloadUrl())) {
				return entity;
			}
		}
		return null;
	}

	public static List<DownloadEntity> getDownloadTasks() {
		return receiver().getTaskList();
	}

	/**
	 * Puts the download's view state ("state", as InstalledGamesView.mapDownloadState gives it) and
	 * its "percent" into state; false when the game has no download.
	 */
	public static boolean getDownloadState(String dir, String key, Bundle state) {
		DownloadEntity entity = getDownloadEntity(key);
		if (entity == null) {
			return false;
		}
		state.putInt("state", InstalledGamesView.mapDownloadState(entity.getState()));
		state.putInt("percent", entity.getPercent());
		return true;
	}

	public static boolean queryDownloadState(String dir, String key, Bundle state) {
		return getDownloadState(dir, key, state);
	}

	/**
	 * Starts or resumes the download of a game into the download directory as packageName.apk.
	 */
	public static void startDownload(Activity activity, String packageName, String gameName, String gameId,
			String size, String url, String iconUrl) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ DateUtils.downloadDir + File.separator + packageName + ".apk";
		receiver().load(url).setGameID(gameId).setPackageName(packageName).setDownloadPath(path).start();
	}

	public static void stopDownload(Activity activity, String key) {
		DownloadEntity entity = getDownloadEntity(key);
		if (entity != null) {
			receiver().load(entity.getDownloadUrl()).stop();
		}
	}

	public static void pauseDownload(Activity activity, String key) {
		stopDownload(activity, key);
	}

	public static void installApk(String key) {
		DownloadEntity entity = getDownloadEntity(key);
		Context context = GamePlusAPI.getInstance().getContextInstance();
		if (entity != null && context != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(entity.getDownloadPath())),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public static void launchApp(String packageName) {
		Context context = GamePlusAPI.getInstance().getContextInstance();
		Intent intent = context == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds a listener of the downloads; the key returned removes it again.
	 */
	public static synchronized String registerSchedulerListener(Aria.DownloadSchedulerListener listener) {
		String key = String.valueOf(++nextKey);
		listeners.put(key, listener);
		receiver().addSchedulerListener(listener);
		return key;
	}

	public static synchronized void unregisterSchedulerListener(String key) {
		Aria.DownloadSchedulerListener listener = listeners.remove(key);
		if (listener != null) {
			receiver().removeSchedulerListener(listener);
		}
	}

	public static String registerListener(Aria.DownloadSchedulerListener listener) {
		return registerSchedulerListener(listener);
	}

	public static void unregisterListener(String key) {
		unregisterSchedulerListener(key);
	}

	/**
	 * The one listener that stays for the whole run; a second call replaces the first.
	 */
	public static synchronized void setSchedulerListener(Aria.DownloadSchedulerListener listener) {
		if (schedulerListener != null) {
			receiver().removeSchedulerListener(schedulerListener);
		}
		schedulerListener = listener;
		receiver().addSchedulerListener(listener);
	}

	/**
	 * Opens the download manager: page 1 is the installed games' upgrades, any other page the
	 * downloads.
	 */
	public static void show(Context context, int page) {
		Intent intent = new Intent(context, DKRecommendActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("download_manager", page == 1 ? "InstalledUpgrade" : "DownloadManagement");
		context.startActivity(intent);
	}

	public static void show(Activity activity) {
		show(activity, 0);
	}
}
