package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.service.DKApplicationService;
import com.bridetra.platform.service.DKSuspensionService;
import com.bridetra.platform.ui.DKPrefectureActivity;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.common.SuspensionWindow;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** The floating window of the instance API: its service makes it once a session is in, and removes it. */
@RunWith(SdkTestRunner.class)
public class SuspensionServiceTest {

    @Test
    public void theServiceShowsTheWindowForTheLoggedInAccount() throws Exception {
        OnlineTestSupport.startServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DkPlatform.getInstance().init(game, new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key"));
        final boolean[] in = {false};
        // Registers a fresh account through RequestExecutor so that a session is in. The name is
        // "float" plus six digits of the microsecond clock.
        RequestExecutor.getInstance().register(new RegisterCallback() {
            public void onSuccess(int code, Object data) {
                in[0] = true;
            }

            public void onFailure(int code, int errorCode, String msg) {
            }
        }, "float" + (System.nanoTime() / 1000 % 1000000), "secret1", "", "");
        OnlineTestSupport.await(() -> in[0]);

        // The faked task list puts the game's activity on top, the state the service checks for.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = game.getComponentName();
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // Passes flags 0 and start id 1.
        ServiceController<DKSuspensionService> service = Robolectric.buildService(DKSuspensionService.class).create().startCommand(0, 1);
        SuspensionWindow window = SuspensionWindow.getInstance(game);
        assertTrue(window.isVisible());

        // Its notice opens the game zone, signed in with the session.
        Intent notice = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(DKPrefectureActivity.class.getName(), notice.getComponent().getClassName());
        DKPrefectureActivity zone = Robolectric.buildActivity(DKPrefectureActivity.class, notice).setup().get();
        WebView page = zone.findViewById(ResourceUtil.getViewId(zone, "dk_web_view_prefecture"));
        // The zone's URL carries the session id as usid. The '&' on both sides keeps a longer id
        // from matching.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&usid=" + SessionManager.getInstance().getSessionId() + "&"));
        // Stops the service so it does not carry over into other tests.
        service.destroy();
    }

    @Test
    public void theApplicationServiceStartsTheFloatingWindowServiceWhileTheGameIsInFront() throws Exception {
        ServiceController<DKApplicationService> service = Robolectric.buildService(DKApplicationService.class).create().startCommand(0, 1);
        // The floating window service is started later, so the wait idles the looper until it
        // shows up. peek leaves it queued.
        OnlineTestSupport.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return started != null && started.getComponent().getClassName().equals(DKSuspensionService.class.getName());
        });
        service.destroy();
    }
}
