package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.bdgame.sdk.core.AccountCache;
import com.baidu.bdgame.sdk.core.SdkContext;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The game's calls on BDGameSDK, against the platform server's stand-in. */
@RunWith(SdkTestRunner.class)
public class BDGameSDKTest {

    private final int[] code = {Integer.MIN_VALUE};

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Activity init() throws Exception {
        PlatformServer.start();
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(1234);
        setting.setAppKey("key");
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        BDGameSDK.init(game, setting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                code[0] = resultCode;
            }
        });
        return game;
    }

    @Test
    public void initOpensTheSession() throws Exception {
        init();
        await(() -> AccountCache.getInstance().getSessionSecret() != null);
        assertEquals(0, code[0]);
        assertNotNull(AccountCache.getInstance().getSessionSecret());
    }
}
