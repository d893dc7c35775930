package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Adds the game's app id to the address of a page that the SDK opens.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String buildUrl(Context context, String url) {
        String appId = AccountCache.getInstance().getAppId();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "AppID=" + appId;
    }
}
