/*
 * Static helpers that look up a string resource by name through ResourceUtil, with or without
 * format arguments, and return "" where the lookup yields null.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import com.bridetra.platform.single.util.ResourceUtil;

public class ResStrings {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ResStrings() {
    }

    public static String getString(Context context, String key) {
        String val = context.getString(ResourceUtil.getStringId(context, key));
        if (val == null) {
            val = "";
        }
        return val;
    }

    public static String getFormattedString(
            Context context, String key, Object... args) {
        String val = context.getString(ResourceUtil.getStringId(context, key), args);
        if (val == null) {
            val = "";
        }
        return val;
    }

}
