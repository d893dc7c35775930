package com.bridetra.platform.single.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A push for the SDK becomes a notification, and its download task fetches the file; an install of a
 * game the SDK downloaded is counted.
 */
@RunWith(SdkTestRunner.class)
public class PushMessageReceiverTest {

    @Test
    public void aPushForTheSdkIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new PushMessageReceiver().onMessage(app, "{\"pushList\":[{\"pushId\":\"other\"},{\"pushId\":\"duokusdk_100\","
                + "\"pushTitle\":\"New level\",\"pushContent\":\"Play it\",\"pushType\":1,\"pushAction\":\"app\"}]}", null);
        for (int i = 0; i < 40 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void thePushDownloadTaskFetchesTheFile() throws Exception {
        PlatformServer.start();
        String path = new PushMessageReceiver().new DownloadTask(null)
                .doInBackground("http://gamesdk.example/gameplus/apk/1001.apk", "push_1001.apk");
        assertTrue(path, path != null && new File(path).length() > 0);
        new File(path).delete();
    }

    @Test
    public void anInstallOfADownloadedGameIsCounted() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getConfig().setContext(app);
        StatisticsManager.getInstance().init(app);
        SharedPrefs.getInstance(app).putLong("com.example.farm", 42L);
        new DKSingleAppReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED).setData(android.net.Uri.parse("package:com.example.farm")));
        assertTrue(StatService.CALLS.toString().contains("install_num"));
    }
}
