/*
 * Counts app installs for statistics. On a package-added broadcast it takes the package name from
 * the intent data and looks up a long stored in SharedPrefs under that name. When that value is
 * non-zero and AppConfig already holds a Context, it records one "install_num" event through
 * StatisticsManager.
 */
package com.bridetra.platform.single.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.SharedPrefs;

public class DKSingleAppReceiver extends BroadcastReceiver {
    private static final int PACKAGE_NAME_START_INDEX = 8;
    private static Logger logger = Logger.getLogger(DKSingleAppReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged and ignored.
        if (intent == null) {
            logger.info("onReceive intent == null");
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String data = intent.getDataString();
            logger.info("onReceive ACTION_PACKAGE_ADDED");
            // data 形如 "package:xxx"，跳过前缀取包名
            if (null == data || data.length() <= PACKAGE_NAME_START_INDEX) {
                logger.info("onReceive  data <= PACKAGE_NAME_START_INDEX");
                return;
            }
            // For example, "package:com.a.b" yields "com.a.b".
            String packageName = data
                    .substring(PACKAGE_NAME_START_INDEX);
            Long downloadId = SharedPrefs.getInstance(context).getLong(
                    packageName);
            // Only a non-zero value stored under this package name counts the install.
            if (downloadId != 0) {
                logger.info("onReceive  downloadId != 0");
                // Recording also needs a Context already stored in AppConfig; without one, the
                // install is not counted.
                if (AppConfig.getConfig().getContext() != null)
                {
                    StatisticsManager.getInstance().record("install_num", "",
                            "", 1);

                }
            }
        }
    }

}
