package com.bridetra.platform.single.gameplus.service;

import static com.bridetra.platform.single.gameplus.app.GamePlusAPITest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.bridetra.platform.single.download.DownloadCallback;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.GamePlusAPITest;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.test.SdkTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The game-plus downloads: GamePlusAPI's list and install of what GPDownloadService downloaded,
 * and the service's rules (which network a game may use, pause, resume).
 */
@RunWith(SdkTestRunner.class)
public class GPDownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GamePlusAPI api = GamePlusAPI.getInstance();
    private final List<String> told = new CopyOnWriteArrayList<String>();
    private final AidlListener listener = new AidlListener("test", new DownloadListener2.DownloadListenerStub() {
        public void onStart(GPDownloadItemInput item) {
            told.add("queued " + item.getGameId());
        }

        public void onPause(GPDownloadItemInput item) {
        }

        public void onStop(GPDownloadItemInput item) {
            told.add("finished " + item.getGameId());
        }

        public void onFinish(GPDownloadItemInput item) {
            told.add("paused " + item.getGameId());
        }
    });

    @Before
    public void start() throws Exception {
        GamePlusAPITest.freshStart(app);
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** init and IGetDownloadList, until both promoted games are downloaded. */
    private List<GPDownloadedAppInfo> downloaded() throws Exception {
        List<GPDownloadedAppInfo> finished = new CopyOnWriteArrayList<GPDownloadedAppInfo>();
        api.init(app, "BMG_OFFLINE", "1234");
        api.IGetDownloadList(finished::add);
        waitFor(() -> finished.size() == 2);
        return finished;
    }

    @Test
    public void initDownloadsThePromotedGamesAndTheListHandsThemOn() throws Exception {
        GPDownloadedAppInfo racer = downloaded().stream()
                .filter(info -> "1001".equals(info.getGameId())).findFirst().get();
        assertEquals("com.example.gameplus.racer", racer.getPackageName());
        assertEquals("com.example.gameplus.racer",
                app.getPackageManager().getPackageArchiveInfo(racer.getLocalPath(), 0).packageName);
        assertTrue(api.checkApkFileExsit(racer.getLocalPath()));

        List<GPDownloadedAppInfo> listed = new CopyOnWriteArrayList<GPDownloadedAppInfo>();
        api.IGetDownloadList(listed::add);
        assertEquals(2, listed.size());
    }

    @Test
    public void installHandsTheDownloadedApkToTheInstallerOnce() throws Exception {
        GPDownloadedAppInfo game = downloaded().get(0);
        api.IInstallNormal(game.getPackageName(), app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(game.getLocalPath(), install.getData().getPath());

        api.IInstallNormal(game.getPackageName(), app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The SDK's download/DownloadManager: a game queued offline pauses, then downloads on Wi-Fi and is installed. */
    @Test
    public void theSdksDownloadsQueuePauseAndFinishThroughTheBoundService() throws Exception {
        PlatformApiImpl.getInstance().setAppContext(app);
        DownloadManager manager = DownloadManager.getInstance();
        manager.setDownloadListener(new DownloadCallback() {
            public void onProgress(String game, long progress) {
            }

            public void onComplete(String game) {
                told.add("finished " + game);
            }

            public void onPaused(String game) {
                told.add("paused " + game);
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        api.init(app, "BMG_OFFLINE", "1234");
        String url = "http://gamesdk.example/gameplus/apk/1002.apk";
        manager.addDownloadTask("1002", url, "gems.apk", null, "gems", "com.example.gameplus.gems", 560, "1", 0);
        waitFor(() -> DownloadItemManager.getInstance().getItem("1002") != null);
        manager.pauseDownload("1002");
        waitFor(() -> told.contains("paused 1002"));

        GamePlusAPITest.network(app, true);
        manager.addDownloadTask("1002", url, "gems.apk", null, "gems", "com.example.gameplus.gems", 560, "1", 0);
        waitFor(() -> told.contains("finished 1002"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadItemManager.getInstance().getItem("1002").getFilePath(), install.getData().getPath());
        assertEquals("com.example.gameplus.gems",
                app.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).packageName);
    }

    private DownloadInterface service() {
        return DownloadInterface.DownloadInterfaceStub.asInterface(
                Robolectric.setupService(GPDownloadService.class).onBind(new Intent()));
    }

    private GPDownloadItemInput game(String id, int mobileAllowed) {
        GPDownloadItemInput item = new GPDownloadItemInput();
        item.setGameId(id);
        item.setDownloadUrl("http://gamesdk.example/gameplus/apk/" + id + ".apk");
        item.setFilePath(new File(app.getCacheDir(), id + ".apk").getPath());
        item.setCellularAble(mobileAllowed);
        return item;
    }

    /** What the service hands back across its process keeps the APK's file name. */
    @Test
    public void anItemKeepsItsSaveNameThroughAParcel() {
        GPDownloadItemInput item = game("1001", 0);
        item.setSaveName("1001.apk");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("1001.apk", GPDownloadItemInput.CREATOR.createFromParcel(parcel).getSaveName());
        parcel.recycle();
    }

    @Test
    public void onMobileDataOnlyTheGamesThatAllowItAreDownloaded() throws Exception {
        GamePlusAPITest.network(app, false);
        service().downloadAll(Arrays.asList(game("1001", 0), game("1002", 1)), listener);
        waitFor(() -> told.contains("finished 1002"));
        assertTrue(told.contains("queued 1001"));
        assertFalse(told.contains("finished 1001"));
        assertFalse(new File(app.getCacheDir(), "1001.apk").exists());
    }

    @Test
    public void aQueuedDownloadResumesFromItsPartialFile() throws Exception {
        byte[] apk;
        try (InputStream in = new URL("http://gamesdk.example/gameplus/apk/1001.apk").openStream()) {
            apk = in.readAllBytes();
        }
        File file = new File(app.getCacheDir(), "1001.apk");
        Files.write(file.toPath(), Arrays.copyOf(apk, 100));
        GPDownloadItemInput racer = game("1001", 0);
        DownloadInterface service = service();

        GamePlusAPITest.network(app, false);
        service.downloadAll(Collections.singletonList(racer), listener);
        waitFor(() -> told.contains("queued 1001"));
        assertEquals(100, file.length());

        GamePlusAPITest.network(app, true);
        service.downloadAll(Collections.singletonList(racer), listener);
        waitFor(() -> told.contains("finished 1001"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
