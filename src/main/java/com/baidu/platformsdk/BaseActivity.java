/*
 * Common base activity: locks orientation before super.onCreate, and reports each resume and pause
 * to GameLifecycle after the matching super call.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.bdgame.sdk.core.GameLifecycle;
import com.baidu.bdgame.sdk.core.OrientationHelper;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OrientationHelper.lockOrientation(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameLifecycle.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameLifecycle.pause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
