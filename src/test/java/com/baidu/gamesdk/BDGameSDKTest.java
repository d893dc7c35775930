package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.platformsdk.LoginActivity;

import com.baidu.bdgame.sdk.core.AccountCache;
import com.baidu.bdgame.sdk.core.SdkContext;
import com.bridetra.stub.server.BaiduRoutes;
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

    private final Screens screens = new Screens();

    private void await(Callable<Boolean> done) throws Exception {
        screens.await(done);
    }

    /** Logs in on the DK tab of the login screen with the account. */
    private int login(String name, String password) throws Exception {
        final int[] login = {Integer.MIN_VALUE};
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                login[0] = resultCode;
            }
        });
        await(() -> screens.find(LoginActivity.class) != null
                && Screens.view(screens.find(LoginActivity.class).getWindow().getDecorView(), "btn_login") != null);
        View page = dkPage(screens.find(LoginActivity.class));
        ((EditText) Screens.view(page, "edt_account")).setText(name);
        ((EditText) Screens.view(page, "edt_pass")).setText(password);
        Screens.view(page, "btn_login").performClick();
        await(() -> login[0] != Integer.MIN_VALUE);
        return login[0];
    }

    private static View dkPage(Activity loginScreen) {
        ViewGroup pager = (ViewGroup) Screens.view(loginScreen.getWindow().getDecorView(), "vp_view");
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Screens.view(pager.getChildAt(i), "btn_one_key_register") == null) {
                return pager.getChildAt(i);
            }
        }
        return null;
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

    @Test
    public void loginSignsInARegisteredAccount() throws Exception {
        BaiduRoutes.addAccount("alice", "secret");
        init();
        await(() -> AccountCache.getInstance().getSessionSecret() != null);
        assertEquals(0, login("alice", "secret"));
        assertTrue(BDGameSDK.isLogined());
        assertNotNull(BDGameSDK.getLoginAccessToken());
    }
}
