package com.bridetra.platform.single.gameplus.helper;

import android.os.Environment;

/**
 * Free room on the external storage that games are downloaded to.
 */
public class StorageInfo {

	public static long getAvailableSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
