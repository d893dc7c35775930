package com.bridetra.platform.single.gameplus.manager;

import android.content.Context;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.util.DateUtils;

import java.util.HashMap;

/**
 * The SDK's record of the games it downloads (one GPDownloadItemInput per game id), kept in the
 * app's files so a download resumes where it stopped.
 */
public class DownloadItemManager {
	private static final String ITEMS_KEY = "dk_download_items";
	private static DownloadItemManager instance;
	private HashMap<String, GPDownloadItemInput> items;

	@SuppressWarnings("unchecked")
	private DownloadItemManager() {
		Object kept = DateUtils.readObject(DateUtils.DOWNLOAD_FILE, ITEMS_KEY);
		items = kept instanceof HashMap ? (HashMap<String, GPDownloadItemInput>) kept
				: new HashMap<String, GPDownloadItemInput>();
	}

	public static synchronized DownloadItemManager getInstance() {
		if (instance == null) {
			instance = new DownloadItemManager();
		}
		return instance;
	}

	public synchronized GPDownloadItemInput getItem(String gameId) {
		return gameId == null ? null : items.get(gameId);
	}

	public GPDownloadItemInput findByGameId(String gameId) {
		return getItem(gameId);
	}

	public GPDownloadItemInput getDownloadItem(String gameId) {
		return getItem(gameId);
	}

	public synchronized GPDownloadItemInput findByPackage(Context context, String packageName) {
		for (GPDownloadItemInput item : items.values()) {
			if (packageName != null && packageName.equals(item.getPackageName())) {
				return item;
			}
		}
		return null;
	}

	public synchronized void addItem(GPDownloadItemInput item) {
		items.put(item.getGameId(), item);
		save();
	}

	/** Updates a game's state, its md5 when given, and its downloaded length unless Long.MIN_VALUE. */
	public synchronized void updateItem(String gameId, String md5, int state, long current) {
		GPDownloadItemInput item = items.get(gameId);
		if (item == null) {
			return;
		}
		item.setState(state);
		if (md5 != null) {
			item.setMd5(md5);
		}
		if (current != Long.MIN_VALUE) {
			item.setCurrent(current);
		}
		save();
	}

	/** Forgets a game's download and deletes its file. */
	public synchronized void deleteDownload(Context context, String gameId) {
		GPDownloadItemInput item = items.remove(gameId);
		if (item != null && item.getFilePath() != null) {
			new java.io.File(item.getFilePath()).delete();
		}
		save();
	}

	private void save() {
		DateUtils.saveObject(DateUtils.DOWNLOAD_FILE, ITEMS_KEY, items);
	}
}
