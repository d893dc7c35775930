/*
 * Activity that runs a handler chosen by its caller. The caller stores an AssistHandler through
 * setPendingHandler before starting it, and onCreate takes that handler and attaches it. Results
 * from activities it launched go to the handler, and a true return finishes this activity.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.baidu.bdgame.sdk.core.AssistHandler;
import com.baidu.bdgame.sdk.core.OrientationHelper;

public final class AssistActivity extends Activity {

    private static AssistHandler pendingHandler;

    private AssistHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked before super.onCreate, so the window is created in the locked
        // orientation.
        OrientationHelper.lockOrientation(this);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        AssistHandler ah = pendingHandler;
        if (ah == null) {
            // With no pending handler there is nothing to run, so the activity closes at once.
            finish();
            return;
        } else {
            handler = ah;
            // Clearing the static slot means each handler serves one launch only, and a later
            // launch without setPendingHandler finishes instead of reusing it.
            pendingHandler = null;
        }
        handler.attach(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handler.handleActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }
    
    public static void setPendingHandler(AssistHandler handler) {
        AssistActivity.pendingHandler = handler;
    }
}
