// Stand-in for the device-id library's device id (com.baidu.android.bba): the MD5 of the Android id.
package com.baidu.android.bba.common.util;

import android.content.Context;
import android.provider.Settings;

public class CommonParam {
    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Util.toMd5(String.valueOf(androidId).getBytes(), true);
    }
}
