package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
final class ManifestReader {

    private ManifestReader() {
    }

    static int getInt(Context context, String key, int defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || !meta.containsKey(key)) {
                return defaultValue;
            }
            return meta.getInt(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
