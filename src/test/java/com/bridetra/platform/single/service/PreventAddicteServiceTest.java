package com.bridetra.platform.single.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.bdpass.DKAccountContainerActivity;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single005Routes;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The anti-addiction heartbeat: it runs while the game is in front; the server's stop shows the
 * alert; offline, a player who is no adult is signed out.
 */
@RunWith(SdkTestRunner.class)
public class PreventAddicteServiceTest {

    private static final String SERVICE = PreventAddicteService.class.getName();

    @Test
    public void theHeartbeatRunsWhileTheGameIsInFront() {
        Application app = RuntimeEnvironment.getApplication();
        // After the SDK's application init, bringing an activity to the front starts the heartbeat
        // service, and pausing and stopping it stops the service.
        DKPlatform.getInstance().invokeBDInitApplication(app);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        game.pause().stop();
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theServersStopShowsTheAlert() throws Exception {
        PlatformServer.start();
        // The routes are static and shared with later tests, so the limit is put back in the
        // finally block.
        Single005Routes.forgetVerifiedPlayers(); // an unverified player
        // A daily limit of 0 means an unverified player's time is already used up, so the first
        // heartbeat gets the stop.
        Single005Routes.setDailyLimit(0);
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            DKPlatform.getInstance().init(game, false, DKPlatformSettings.SdkMode.SDK_DKACCOUNT_UI, null, null, null,
                    answer -> { });
            PlatformApiImpl.getInstance().setAppContext(game);
            // The flags are 0 and the start id is 1.
            Robolectric.buildService(PreventAddicteService.class).create().startCommand(0, 1);
            String alertPage = null;
            // The poll runs up to 100 × 50 ms = 5 s. The sleep lets the background request finish,
            // and idling runs the result it posts.
            for (int i = 0; i < 100 && alertPage == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // The alert page is the first child of the dialog's content view. Only a
                    // showing dialog whose page is a WebView counts.
                    View page = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                    if (dialog.isShowing() && page instanceof WebView) {
                        alertPage = shadowOf((WebView) page).getLastLoadedUrl();
                    }
                }
            }
            assertEquals("http://api.example/standalone/preventAddictAlert", alertPage);
        } finally {
            Single005Routes.setDailyLimit(3600);
        }
    }

    @Test
    public void offlineAPlayerWhoIsNoAdultIsSignedOut() {
        Application app = RuntimeEnvironment.getApplication();
        PlatformApiImpl.getInstance().setAppContext(app);
        // A null active network makes the service take its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(PreventAddicteService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Signing out opens the account container, and the service then stops itself.
        assertEquals(DKAccountContainerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
