package com.bridetra.platform.single.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bridetra.platform.single.item.OrderDetail;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.payment.GameDownloadManager;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.test.SdkTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A fixed banner ad shows over the game, opens its game's download screen, and goes with the service. */
@RunWith(SdkTestRunner.class)
public class DKBannerServiceTest {

    @Test
    public void aFixedBannerShowsOverTheGame() throws Exception {
        Application app = DKInitServiceTest.gameInFront();
        OrderDetail ad = new OrderDetail();
        ad.setCode(0);
        ad.setType(1);
        ad.setUrl("http://gamesdk.example/ad/1.png");
        ad.setDate("1001");
        ad.setStatus("farm.apk");
        ad.setSubtitle("http://gamesdk.example/apk/1001.apk");
        ad.setRemark("2048");
        ad.setExtra3("com.example.farm");
        AppConfig.getConfig().setContext(app);
        DKSingleSDKSettings.CROSSRECOMMEND_INIT_FINSIH = true;

        ServiceController<DKBannerService> controller = Robolectric.buildService(DKBannerService.class,
                new Intent().putExtra("corss_recomend_data", ad)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertEquals(View.VISIBLE, views.get(0).getVisibility());

        views.get(0).findViewById(app.getResources().getIdentifier("rl_banner_fix_download", "id",
                app.getPackageName())).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(DKStartDownloadActivity.class.getName(), download.getComponent().getClassName());
        RecommendGameData game = (RecommendGameData) download.getSerializableExtra("intent_data_dk_down_load_game_data");
        assertEquals("com.example.farm", game.getPackageName());
        controller.destroy();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void aFileOfTheGamesNameAndSizeInTheSharedDownloadFolderIsDownloadedNotInstalled() throws Exception {
        Application app = DKInitServiceTest.gameInFront();
        File shared = new File(Environment.getExternalStorageDirectory(), "download/farm.apk");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), new byte[2048]); // another app's file, of the banner game's name and size
        assertFalse(GameDownloadManager.getInstance().checkDownload(app, "1001", "farm.apk", "2048",
                "com.example.farm", 1, Constants.DOWNLOAD_FROM_BANNER_FIX));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSlideBannerThatCameBackHidesAndGoesAgain() throws Exception {
        Application app = DKInitServiceTest.gameInFront();
        OrderDetail ad = new OrderDetail();
        ad.setCode(1);
        ad.setType(1);
        ad.setUrl("http://gamesdk.example/ad/1.png");
        AppConfig.getConfig().setContext(app);
        BannerSuspensionView slide = new BannerSuspensionView(app);
        slide.show(ad, false);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().get(0);

        slide.dismissView(); // the player leaves the game, comes back, and leaves again
        shadowOf(Looper.getMainLooper()).idle();
        slide.restoreView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, window.getVisibility());
        slide.dismissView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, window.getVisibility());
        slide.removeView();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void aRestartWithoutTheAdKeepsItsTimerAlive() throws Exception {
        DKInitServiceTest.gameInFront();
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the system restarts the sticky service without its start intent's ad
        ServiceController<DKBannerService> controller = Robolectric.buildService(DKBannerService.class).create();
        try {
            controller.startCommand(0, 1);
            Thread.sleep(1000);
        } finally {
            controller.destroy();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(0, crashes.size());
    }
}
