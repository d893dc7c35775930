package com.bridetra.platform.single.gameplus.database;

import android.content.Context;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.DownloadRecord;

import java.util.List;

/**
 * The game-plus store (AppDaoImpl, gp_app.db): the installed games and the download list.
 */
public interface DownloadStore {

	void saveRecord(DownloadRecord record);

	DownloadRecord findRecord(String gameId);

	DownloadRecord findRecordByName(String name);

	List<DownloadRecord> getAllRecords();

	long insertItem(GPDownloadItemInput entity);

	long updateItem(GPDownloadItemInput entity);

	boolean containsItem(String itemId);

	List<GPDownloadItemInput> getAllItems();

	GPDownloadItemInput getItem(String itemId);

	/** The local path of the finished download of the package; its row is then removed. */
	String resolvePath(Context context, String packageName);

	void saveItemInfo(String itemId, String packageName, int dlState);

	void deleteItems(long... itemIds);

	void clearItems();

	void deleteItem(String downloadUrl);
}
