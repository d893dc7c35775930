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

import com.bridetra.platform.single.item.OrderDetail;
import com.bridetra.test.SdkTestRunner;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A fixed banner ad shows over the game at once and goes when the service stops. */
@RunWith(SdkTestRunner.class)
public class DKBannerServiceTest {

    @Test
    public void aFixedBannerShowsOverTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "com.example.game.GameActivity");
        shadowOf(manager).setTasks(Collections.singletonList(task));
        OrderDetail ad = new OrderDetail();
        ad.setCode(0);
        ad.setType(1);
        ad.setUrl("http://gamesdk.example/ad/1.png");

        ServiceController<DKBannerService> controller = Robolectric.buildService(DKBannerService.class,
                new Intent().putExtra("corss_recomend_data", ad)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertEquals(View.VISIBLE, views.get(0).getVisibility());
        controller.destroy();
        assertEquals(0, windows.getViews().size());
    }
}
