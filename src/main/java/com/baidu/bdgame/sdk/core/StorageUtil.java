package com.baidu.bdgame.sdk.core;

import android.os.Environment;

/**
 * The shared external storage, where saved accounts and debug settings are kept for all games.
 */
final class StorageUtil {

    private StorageUtil() {
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
