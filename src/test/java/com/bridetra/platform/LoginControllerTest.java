package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.platformsdk.AssistActivity;
import com.bridetra.platform.controller.LoginCallback;
import com.bridetra.platform.controller.RegisterHelper;
import com.bridetra.platform.model.RegisterInfo;
import com.bridetra.platform.model.SavedAccount;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.LoginCache;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.StringCipher;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 004's login controller: registration, then the automatic login of the account saved on the phone. */
@RunWith(SdkTestRunner.class)
public class LoginControllerTest {

    @Test
    public void theSavedAccountLogsInAfterTheAutoLoginView() throws Exception {
        OnlineTestSupport.startServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<String>();
        IDKSDKCallBack callback = new IDKSDKCallBack() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }
        };
        DkPlatform.init(game, new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key"), callback);
        OnlineTestSupport.advance(3100);
        answers.clear();

        final String name = "bd" + (System.nanoTime() / 1000 % 1000000);
        RegisterInfo info = new RegisterInfo();
        info.setUserName(name);
        info.setPassword("secret1");
        final String[] registered = new String[3];
        new RegisterHelper().registerAccount(info, new LoginCallback() {
            @Override
            public void onResult(int code, String loginName, String loginUin, String bduss, int requestCode, String extra) {
                registered[0] = "" + code;
                registered[1] = loginUin;
                registered[2] = bduss;
            }
        }, 0);
        OnlineTestSupport.await(() -> registered[0] != null);
        assertEquals("2001", registered[0]);

        SavedAccount saved = new SavedAccount();
        saved.setUserName(name);
        saved.setUid(registered[1]);
        saved.setBdUserId(registered[1]);
        saved.setPostBduss(registered[2]);
        saved.setToken(registered[2]);
        saved.setLoginType("1");
        saved.setAppId("1234");
        saved.setAppKey("key");
        saved.setPostBaidu91Uid("");
        saved.setPostBaidu91Token("");
        saved.setBaidu91RamSecKey("");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginCache.saveUserInfo(saved);
        assertTrue(LoginCache.hasUserInfo2());
        DkPreferences.getInstance(game).putString("91sessionId", "synced");

        Intent login = new Intent(game, DKContainerActivity.class);
        login.putExtra("function_code", DkProtocolConfig.FUNCTION_LOGIN);
        DkPlatform.invokeActivity(game, login, callback);
        DKContainerActivity page = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        TextView shown = page.findViewById(ResourceUtil.getViewId(page, "dk_user_auto_login_name"));
        assertEquals(name, shown.getText().toString());
        OnlineTestSupport.advance(2100);
        OnlineTestSupport.await(() -> !answers.isEmpty());
        assertEquals(1021, new JSONObject(answers.get(0)).getInt("state_code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void anAccountSavedWithoutLoginTypeOpensTheAccountLogin() throws Exception {
        Activity game = startPlatform();
        SavedAccount saved = new SavedAccount();
        saved.setUserName("player1");
        saved.setUid("u1");
        saved.setBdUserId("u1");
        saved.setToken("t1");
        saved.setAppId("1234");
        saved.setAppKey("key");
        LoginCache.saveUserInfo(saved);
        assertTrue(LoginCache.hasUserInfo2());
        assertOpensTheAccountLogin(game);
    }

    @Test
    public void anAccountInTheOlderCacheWithoutLoginTypeOpensTheAccountLogin() throws Exception {
        Activity game = startPlatform();
        new File(cachePath("userInfo2Path")).delete();
        File older = new File(cachePath("userInfoPath"));
        older.getParentFile().mkdirs();
        String json = "{\"appid\":\"1234\",\"appkey\":\"key\",\"uid\":\"u1\",\"token\":\"t1\",\"username\":\"player1\"}";
        Files.write(older.toPath(), new StringCipher().encrypt(json).getBytes("UTF-8"));
        assertOpensTheAccountLogin(game);
    }

    /** The platform started with a synced session and the external storage ready for the saved account. */
    private static Activity startPlatform() throws Exception {
        OnlineTestSupport.startServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DkPlatform.init(game, new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key"), null);
        OnlineTestSupport.advance(3100);
        DkPreferences.getInstance(game).putString("91sessionId", "synced");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return game;
    }

    /** The login page closes and hands over to BDGameSDK's account login (VT_BDUserLoginView). */
    private static void assertOpensTheAccountLogin(Activity game) {
        Intent login = new Intent(game, DKContainerActivity.class);
        login.putExtra("function_code", DkProtocolConfig.FUNCTION_LOGIN);
        DkPlatform.invokeActivity(game, login, null);
        DKContainerActivity page = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(AssistActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** The path in that field of LoginCache (its folder is fixed when the class loads). */
    private static String cachePath(String field) throws Exception {
        Field path = LoginCache.class.getDeclaredField(field);
        path.setAccessible(true);
        return (String) path.get(null);
    }
}
