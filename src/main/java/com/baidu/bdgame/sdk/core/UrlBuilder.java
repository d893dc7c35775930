package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Downloads that a page offers go to the browser.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static void startDownload(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Logger.warn(UrlBuilder.class, "no browser for " + url);
        }
    }
}
