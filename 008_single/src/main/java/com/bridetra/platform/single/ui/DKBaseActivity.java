/*
 * Reports lifecycle transitions to two services before running the normal Activity handling: the
 * push manager hears when the activity starts and stops, and the statistics manager hears when it
 * resumes and pauses. Subclasses inherit this by extending it.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;

import com.baidu.android.pushservice.PushManager;
import com.bridetra.platform.single.statistics.StatisticsManager;

public class DKBaseActivity extends Activity{

    @Override
    protected void onStart() {
        PushManager.activityStarted(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        StatisticsManager.getInstance().onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsManager.getInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        PushManager.activityStoped(this);
        super.onStop();
    }
}
