// Stand-in for the Weibo SDK's URL parser (com.weibo.sdk.android.util): the parameters of a URL's
// query and fragment (name=value pairs, URL-decoded).
package com.weibo.sdk.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import android.os.Bundle;

public class UrlParser {
    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        int start = url.indexOf('?');
        if (start < 0) {
            start = url.indexOf('#');
        }
        if (start < 0) {
            return values;
        }
        for (String pair : url.substring(start + 1).split("[&#]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
