package com.bridetra.platform.single.ui;

import static com.bridetra.platform.single.gameplus.app.GamePlusAPITest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.gameplus.app.GamePlusAPITest;
import com.bridetra.platform.single.gameplus.app.ServiceConnector;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.service.GPDownloadService;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.DataSyncManager;
import com.bridetra.platform.single.launch2.DownloadLauncher;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.R;
import com.bridetra.test.SdkTestRunner;

import java.lang.reflect.Field;
import com.bridetra.platform.single.download.DownloadManager;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A recommended game's download: the launcher's screen shows the game, and its start button hands it to the download service. */
@RunWith(SdkTestRunner.class)
public class DKStartDownloadActivityTest {

    /** The game-plus download service that the SDK binds (Android would start it from the manifest). */
    private final ServiceController<GPDownloadService> service = Robolectric.buildService(GPDownloadService.class);

    /**
     * The download service is ended (no task of it outlives the test), and the tap forgotten, so
     * that the double-tap guard shared by the SDK's screens lets the next test's first tap through.
     */
    @After
    public void letGo() throws Exception {
        RuntimeEnvironment.getApplication().unbindService(ServiceConnector.getInstance());
        service.destroy();
        forgetTheTap();
    }

    private static void forgetTheTap() throws Exception {
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private void bindTheService(Application app) throws Exception {
        GamePlusAPITest.freshStart(app);
        Field manager = DownloadManager.class.getDeclaredField("instance"); // made anew, as in a fresh process: it binds the service
        manager.setAccessible(true);
        manager.set(null, null);
        Intent bind = new Intent(GPDownloadService.SERVICE_ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, GPDownloadService.class), service.create().get().onBind(bind));
        PlatformApiImpl.getInstance().setAppContext(app);
    }

    private static void touch(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void theExitDialogsFeaturedGameIsDownloadedForTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindTheService(app);
        PlatformApiImpl.getInstance().setGameInfo(null);
        DataSyncManager.getInstance().sync(app); // the start-up's recommend data, with the featured game
        waitFor(() -> PlatformApiImpl.getInstance().getGameInfo() != null);
        Activity game = Robolectric.setupActivity(Activity.class);
        DKPlatform.getInstance().bdgameExit(game, answer -> { });
        ShadowDialog.getLatestDialog().findViewById(R.getViewId(game, "dk_pointer_game_bglayout")).performClick();
        forgetTheTap(); // the player's next tap comes later than the SDK's 2 s
        DKStartDownloadActivity page = Robolectric.buildActivity(DKStartDownloadActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        touch(page.findViewById(R.getViewId(page, "startAndSaveDownloadbtn")));

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // the finished package goes to the installer
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.example.farm", app.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).packageName);
    }

    @Test
    public void theStartButtonHandsTheGameTheScreenShowsToTheDownloadService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindTheService(app);
        RecommendGameData game = new RecommendGameData();
        game.setGameId("1001");
        game.setGameName("Racer");
        game.setDownloadUrl("http://gamesdk.example/gameplus/apk/1001.apk");
        game.setApkName("racer.apk");
        game.setApkSize("2097152");
        game.setPackageName("com.example.gameplus.racer");
        DownloadLauncher.getInstance().setGameData(null, game, true);
        DownloadLauncher.getInstance().beginDownload(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        DKStartDownloadActivity page = Robolectric.buildActivity(DKStartDownloadActivity.class, started).setup().get();
        assertEquals("Racer", ((TextView) page.findViewById(R.getViewId(page, "txtGameName"))).getText().toString());
        assertEquals("2.00M", ((TextView) page.findViewById(R.getViewId(page, "txtGameSize"))).getText().toString());
        touch(page.findViewById(R.getViewId(page, "startAndSaveDownloadbtn")));
        assertTrue(page.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the manager's queueing delay
        waitFor(() -> DownloadItemManager.getInstance().getItem("1001") != null); // the service took the task
        assertEquals("com.example.gameplus.racer", DownloadItemManager.getInstance().getItem("1001").getPackageName());
    }

    @Test
    public void aGameWithoutItsSizeStartsNoDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindTheService(app);
        RecommendGameData game = new RecommendGameData();
        game.setGameId("1002");
        game.setApkName("racer.apk");
        game.setDownloadUrl("http://gamesdk.example/gameplus/apk/1001.apk");
        DownloadLauncher.getInstance().setGameData(null, game, true);
        DownloadLauncher.getInstance().startDownload(app);
        assertNull(DownloadItemManager.getInstance().getItem("1002"));
    }
}
