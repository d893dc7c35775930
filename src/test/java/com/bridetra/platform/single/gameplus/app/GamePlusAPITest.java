package com.bridetra.platform.single.gameplus.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.bridetra.platform.single.gameplus.database.AppDaoImpl;
import com.bridetra.platform.single.gameplus.download.DownloadDirectory;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.stub.server.GamePlusRoutes;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** GamePlusAPI's start-up, image cache and statistics against the server's stand-in. */
@RunWith(SdkTestRunner.class)
public class GamePlusAPITest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GamePlusAPI api = GamePlusAPI.getInstance();

    /** A device on Wi-Fi with its storage mounted, and game-plus as before its first init. */
    public static void freshStart(Application app) throws Exception {
        PlatformServer.start();
        for (Thread thread : Thread.getAllStackTraces().keySet()) { // a start-up left by an earlier test ends first (it would bind this one's manager)
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(GamePlusStartUp.class.getName()) && frame.getMethodName().equals("startUp")) {
                    thread.join(10000);
                }
            }
        }
        for (Object[] held : new Object[][] {{GamePlusAPI.class, "mContext"}, {GamePlusStartUp.class, "instance"},
                {GamePlusDownloadManager.class, "instance"}, {DownloadDirectory.class, "instance"},
                {AppDaoImpl.AppDbHelper.class, "instance"}, {ServiceConnector.class, "instance"},
                {DownloadItemManager.class, "instance"}}) {
            Field field = ((Class<?>) held[0]).getDeclaredField((String) held[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(app, true);
    }

    public static void network(Application app, boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setActiveNetworkInfo(wifi ? wifiInfo : mobile);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("waited 10 s", condition.call());
    }

    @Before
    public void start() throws Exception {
        freshStart(app);
    }

    @Test
    public void theStartUpCachesThePromotedImages() throws Exception {
        String banner = "http://gamesdk.example/gameplus/img/bg_1002.png";
        assertNull(api.IGPGetImageCache(banner));
        api.init(app, "BMG_OFFLINE", "1234");
        waitFor(() -> api.IGPGetImageCache(banner) != null);
        assertNull(api.IGPGetImageCache("http://gamesdk.example/gameplus/img/never.png"));
        assertNull(api.IGPGetImageCache(""));
    }

    @Test
    public void promotionClicksReachTheServer() throws Exception {
        api.init(app, "BMG_OFFLINE", "1234");
        api.IGPPromotionPageClickStatistics("home", "1002");
        waitFor(() -> GamePlusRoutes.clicks().contains("home/1002"));
    }
}
