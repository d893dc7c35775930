package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's own version, as init reports it.
 */
final class PackageInfoUtil {

    private PackageInfoUtil() {
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    static String getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }
}
