package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Lays out the SDK's web screens: the window fills the screen.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static void setup(Activity activity) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
