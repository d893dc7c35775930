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
import com.bridetra.platform.controller.LoginController;
import com.bridetra.platform.controller.RegisterHelper;
import com.bridetra.platform.model.LoginRequest;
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

        String[] registered = register();
        String name = registered[0];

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
    public void theStoredSessionLoginAnswersTheUidAndBduss() throws Exception {
        startPlatform();
        String[] account = register();
        LoginRequest request = new LoginRequest();
        request.setAutoLogin(true);
        request.setAutoUserName(account[0]);
        request.setSessionId(account[2]);
        final String[] login = new String[3];
        new LoginController().loginFromRequest(request, (code, loginName, loginUin, bduss, requestCode, extra) -> {
            login[0] = "" + code;
            login[1] = loginUin;
            login[2] = bduss;
        }, 0);
        OnlineTestSupport.await(() -> login[0] != null);
        assertEquals("1021", login[0]);
        assertEquals(account[1], login[1]);
        assertTrue(login[2].matches("[0-9a-f]{32}"));
    }

    @Test
    public void theAutoLoginOfTheLoginPageAnswersTheUidAndBduss() throws Exception {
        Activity game = startPlatform();
        String[] account = register();
        final List<String> answers = new ArrayList<String>();
        Intent login = new Intent(game, DKContainerActivity.class);
        login.putExtra("function_code", DkProtocolConfig.FUNCTION_LOGIN);
        DkPlatform.invokeActivity(game, login, new IDKSDKCallBack() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }
        });
        Robolectric.buildActivity(DKContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        DkPlatformManager.getInstance().getLoginController().loginAndReturnToLogin(account[0], "secret1", 1, "", account[2], 0, "");
        OnlineTestSupport.await(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(1021, answer.getInt("state_code"));
        assertEquals(account[1], answer.getString("uid"));
        assertTrue(answer.getString("token").matches("[0-9a-f]{32}"));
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

    /** Registers a new account with the password secret1: its name, uid (loginUin) and bduss. */
    private static String[] register() throws Exception {
        RegisterInfo info = new RegisterInfo();
        info.setUserName("bd" + (System.nanoTime() / 1000 % 1000000));
        info.setPassword("secret1");
        final String[] registered = {info.getUserName(), null, null};
        final int[] code = {0};
        new RegisterHelper().registerAccount(info, new LoginCallback() {
            @Override
            public void onResult(int result, String loginName, String loginUin, String bduss, int requestCode, String extra) {
                registered[1] = loginUin;
                registered[2] = bduss;
                code[0] = result;
            }
        }, 0);
        OnlineTestSupport.await(() -> code[0] != 0);
        assertEquals(2001, code[0]);
        return registered;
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
