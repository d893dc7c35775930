package com.bridetra.platform.single.suspend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The floating window shows over the game and hides while a pay screen is on top. */
@RunWith(SdkTestRunner.class)
public class DKSuspensionServiceTest {

    private void top(ActivityManager manager, String className) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), className);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        // The service re-reads the top task on its own schedule. The one-second wait gives it time
        // to check, and idling applies the visibility change it posts.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWindowHidesWhileAPayScreenIsOnTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The window shows only while the game's process is in the foreground.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        CrossRecommendData data = new CrossRecommendData();
        // Show type 1 with a single game is enough for the service to add its window.
        data.setSuspendShowType(1);
        data.setCommonGamesList(new ArrayList<RecommendGameData>(Collections.singletonList(new RecommendGameData())));

        ServiceController<DKSuspensionService> controller = Robolectric.buildService(DKSuspensionService.class,
                new Intent().putExtra("corss_recomend_data", data)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // The window is added during create and start, before any idling.
        assertEquals(1, views.size());

        // DKContainerActivity counts as a pay screen, so the window is hidden (GONE).
        top(manager, "com.bridetra.platform.single.ui.DKContainerActivity");
        assertEquals(View.GONE, views.get(0).getVisibility());
        // With the game back on top, the same view is shown again.
        top(manager, "com.example.game.GameActivity");
        assertEquals(View.VISIBLE, views.get(0).getVisibility());
        controller.destroy();
    }
}
