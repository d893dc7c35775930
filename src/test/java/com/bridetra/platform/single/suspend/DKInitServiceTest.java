package com.bridetra.platform.single.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bridetra.test.SdkTestRunner;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** With the game on screen but the SDK's init data gone, the init service relaunches the game. */
@RunWith(SdkTestRunner.class)
public class DKInitServiceTest {

    /** The game's process and its screen are in front (what the SDK's services check). */
    static Application gameInFront() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // The SDK's services check both that the process is in the foreground and which activity
        // is on top.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // This top activity is the one the init service relaunches below.
        task.topActivity = new ComponentName(app.getPackageName(), "com.example.game.GameActivity");
        shadowOf(manager).setTasks(Collections.singletonList(task));
        return app;
    }

    @Test
    public void missingInitDataRelaunchesTheGame() throws Exception {
        Application app = gameInFront();

        ServiceController<DKInitService> controller = Robolectric.buildService(DKInitService.class).create();
        controller.startCommand(0, 1);
        Intent relaunch = null;
        // The loop waits up to 40 × 50 ms = 2 s for both the relaunch and stopSelf, because the
        // service does these in the background.
        for (int i = 0; i < 40 && (relaunch == null || !shadowOf(controller.get()).isStoppedBySelf()); i++) {
            Thread.sleep(50);
            // getNextStartedActivity takes the intent off the queue, so the first one found is
            // kept and not read again.
            relaunch = relaunch != null ? relaunch : shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(relaunch);
        assertEquals("com.example.game.GameActivity", relaunch.getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
