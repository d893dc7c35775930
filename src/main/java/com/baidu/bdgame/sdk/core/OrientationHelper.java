/*
 * Applies SdkConstants.environment to the activity when it holds the landscape, portrait or sensor
 * constant; any other value falls back to landscape.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationHelper {
    private OrientationHelper() {
    }

    public static void lockOrientation(Activity activity) {
        switch (SdkConstants.environment) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                activity.setRequestedOrientation(SdkConstants.environment);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }
}
