package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bridetra.platform.entry.DkLoginStatus;
import com.bridetra.platform.ui.DKFindPwdActivity;
import com.bridetra.platform.ui.DKFindPwdHintActivity;
import com.bridetra.platform.ui.DKLoginActivity;
import com.bridetra.platform.ui.DKLoginBdActivity;
import com.bridetra.platform.ui.DKRegisterActivity;
import com.bridetra.platform.ui.DKReqBindPhoneActivity;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.ClickLimiter;
import com.bridetra.stub.server.OnlineRoutes;
import com.bridetra.test.SdkTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** 001's instance API: init, the login screen, the login without screen (preApi), the queries, logout. */
@RunWith(SdkTestRunner.class)
public class DkPlatformInstanceApiTest {
    private Activity game;
    private final List<Integer> codes = new ArrayList<Integer>();
    private final DkProCallbackListener.OnLoginProcessListener listener =
            new DkProCallbackListener.OnLoginProcessListener() {
                @Override
                public void onLoginProcess(int code) {
                    codes.add(code);
                }
            };

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        DkPlatform.getInstance().init(game, new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key"));
        DkPlatform.getInstance().dkLogout(game); // the SDK's singletons outlive a test: each starts signed out
    }

    private String newName() {
        return "player" + (System.nanoTime() / 1000 % 1000000);
    }

    /** Registers through the register screen: the bind-phone screen follows, logged in. */
    private Intent register(String name, String password) throws Exception {
        DKRegisterActivity screen = Robolectric.buildActivity(DKRegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_input_edit_register"))).setText(name);
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_pwd_input_edit_register"))).setText(password);
        ((CheckBox) screen.findViewById(ResourceUtil.getViewId(screen, "dk_user_checkbox_register"))).setChecked(true);
        ClickLimiter.getInstance().skipNextCheck();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_register_comm")).performClick();
        OnlineTestSupport.await(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(DKReqBindPhoneActivity.class.getName());
        });
        return shadowOf(screen).peekNextStartedActivity();
    }

    @Test
    public void initStoresTheSettingsAndTheClientActiveAnswer() throws Exception {
        final PrefsManager prefs = PrefsManager.getInstance(game);
        assertEquals("1234", prefs.getString("mAppid"));
        assertEquals("1", prefs.getString("mGameCategory"));
        OnlineTestSupport.await(() -> "1069000000".equals(prefs.getString("all")));
        assertEquals("VC#%s#%s#%s", prefs.getString("format"));
    }

    @Test
    public void thePushServicesBindTagsThePushWithTheGamesAppId() throws Exception {
        PushManager.CALLS.clear();
        game.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushManager.CALLS.contains("setTags[[1.2.0, 1234]]"));
    }

    @Test
    public void registerLogoutThenLoginOnTheLoginScreen() throws Exception {
        String name = newName();
        register(name, "secret1");
        assertTrue(DkPlatform.getInstance().dkIsLogined());
        final boolean[] loggedOut = {false};
        DkPlatform.getInstance().dkSetOnUserLogoutListener(() -> loggedOut[0] = true);
        DkPlatform.getInstance().dkLogout(game);
        assertTrue(loggedOut[0]);
        assertFalse(DkPlatform.getInstance().dkIsLogined());

        DkPlatform.getInstance().dkLogin(game, listener);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(DKLoginActivity.class.getName(), started.getComponent().getClassName());
        DKLoginActivity screen = Robolectric.buildActivity(DKLoginActivity.class, started).setup().get();
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_input_edit"))).setText(name);
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_pwd_input_edit"))).setText("secret1");
        ClickLimiter.getInstance().skipNextCheck(); // the register tap came less than 800 ms ago
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_login")).performClick();
        OnlineTestSupport.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_SUCCESS), codes.get(0));
        assertEquals(name, DkPlatform.getInstance().dkGetLoginUserName());
        String uid = DkPlatform.getInstance().dkGetLoginUid();
        assertEquals(DkLoginStatus.AccountLogin, DkPlatform.getInstance().dkGetLoginStatus(uid));
        assertNotNull(DkPlatform.getInstance().dkGetSessionId());
    }

    @Test
    public void oneTapRegistrationTextsThePlatformThenLogsInOnceItHasTheMessage() throws Exception {
        OnlineTestSupport.await(() -> "1069000000".equals(PrefsManager.getInstance(game).getString("all")));
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
        DkPlatform.getInstance().dkLogin(game, listener);
        DKLoginActivity screen = Robolectric.buildActivity(DKLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ClickLimiter.getInstance().skipNextCheck(); // the last test's tap may be less than 800 ms ago
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_register_phone")).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1069000000", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("VC#1234#"));
        sms.getSentIntent().send(screen, Activity.RESULT_OK, null); // the message went out
        OnlineTestSupport.await(() -> {
            OnlineTestSupport.advance(100); // the screen asks again every 100 ms until the message is in
            return !codes.isEmpty();
        });
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_SUCCESS), codes.get(0));
        assertTrue(DkPlatform.getInstance().dkIsLogined());
    }

    @Test
    public void leavingTheLoginScreenAfterTheOneTapRegistrationTimedOut() throws Exception {
        OnlineTestSupport.await(() -> "1069000000".equals(PrefsManager.getInstance(game).getString("all")));
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
        DkPlatform.getInstance().dkLogin(game, listener);
        ActivityController<DKLoginActivity> login = Robolectric.buildActivity(DKLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ClickLimiter.getInstance().skipNextCheck();
        login.get().findViewById(ResourceUtil.getViewId(login.get(), "dk_btn_register_phone")).performClick();
        OnlineTestSupport.await(() -> {
            ReflectionHelpers.setField(login.get(), "elapsedMs", 60000); // a minute passed: the screen gives up waiting
            return !(Boolean) ReflectionHelpers.getField(login.get(), "smsPolling");
        });
        login.pause().stop().destroy();
    }

    @Test
    public void findingThePasswordOfAnAccountWithoutPhoneShowsTheCustomerServiceHint() throws Exception {
        String name = newName();
        register(name, "secret1");
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the register screen's next screen is left aside
        }
        DKFindPwdActivity screen = Robolectric.buildActivity(DKFindPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_username_edit_text"))).setText(name);
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_commit")).performClick();
        OnlineTestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent hint = shadowOf(screen).getNextStartedActivity();
        assertFalse(hint.getBooleanExtra("if_bind_phone", true));
        Robolectric.buildActivity(DKFindPwdHintActivity.class, hint).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(screen, "dk_dialog_text"));
        assertTrue(shown.getText().toString().contains("客服"));
    }

    @Test
    public void preApiLoginAcceptsRegisteredAccountsOnly() throws Exception {
        String name = newName();
        DkPlatform.getInstance().dkLoginSupportPreApi(game, listener, name, "secret1", false);
        OnlineTestSupport.await(() -> codes.size() == 1);
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_FAILED_USERNAME_OR_PWD_ERROR), codes.get(0));
        register(name, "secret1");
        DkPlatform.getInstance().dkLoginSupportPreApi(game, listener, name, "wrong99", false);
        OnlineTestSupport.await(() -> codes.size() == 2);
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_FAILED_USERNAME_OR_PWD_ERROR), codes.get(1));
        assertFalse(DkPlatform.getInstance().dkIsLogined());
        DkPlatform.getInstance().dkLoginSupportPreApi(game, listener, name, "secret1", false);
        OnlineTestSupport.await(() -> codes.size() == 3);
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_SUCCESS), codes.get(2));
        assertEquals(name, DkPlatform.getInstance().dkGetLoginUserName());
    }

    @Test
    public void theAccountLoginAsksForACaptchaAfterAWrongPassword() throws Exception {
        String name = newName();
        register(name, "secret1");
        DkPlatform.getInstance().dkLogout(game);
        DkPlatform.getInstance().dkLogin(game, listener);
        DKLoginActivity login = Robolectric.buildActivity(DKLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        login.findViewById(ResourceUtil.getViewId(login, "dk_login_thirdparty_baidu")).performClick();
        DKLoginBdActivity screen = Robolectric.buildActivity(DKLoginBdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        final View captcha = screen.findViewById(ResourceUtil.getViewId(screen, "dk_bd_verify_input"));
        EditText password = screen.findViewById(ResourceUtil.getViewId(screen, "dk_pwd_input_edit_login_baidu"));
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_input_edit_login_baidu"))).setText(name);
        password.setText("wrong99");
        ClickLimiter.getInstance().skipNextCheck();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_login")).performClick();
        OnlineTestSupport.await(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        password.setText("secret1"); // right now, but a captcha is asked first
        ClickLimiter.getInstance().skipNextCheck();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_login")).performClick();
        OnlineTestSupport.await(() -> captcha.getVisibility() == View.VISIBLE);
        assertTrue(codes.isEmpty());
        String token = (String) ReflectionHelpers.getField(screen, "signToken");
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_verify_input_login_baidu_edit")))
                .setText(OnlineRoutes.captchaForTests(token));
        ClickLimiter.getInstance().skipNextCheck();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_login")).performClick();
        OnlineTestSupport.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_SUCCESS), codes.get(0));
        assertEquals(name, DkPlatform.getInstance().dkGetLoginUserName());
    }

    @Test
    public void loginWithTheStoredSessionSkipsTheScreenUntilTheSessionEnds() throws Exception {
        register(newName(), "secret1");
        String uid = DkPlatform.getInstance().dkGetLoginUid();
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the register screen's next screen is left aside
        }
        DkPlatform.getInstance().dkLogin(game, listener);
        OnlineTestSupport.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_SUCCESS), codes.get(0));
        assertEquals(uid, DkPlatform.getInstance().dkGetLoginUid());
        OnlineRoutes.expireSessionForTests(uid); // signed in elsewhere
        DkPlatform.getInstance().dkLogin(game, listener);
        OnlineTestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(DKLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, codes.size());
    }

    @Test
    public void theBindPhoneScreenAfterRegistrationBindsWithTheCodeSentOnlyAndFindPasswordThenNamesThePhone() throws Exception {
        DkPlatform.getInstance().dkLogin(game, listener); // the game's listener hears the end of registration
        String name = newName();
        final DKReqBindPhoneActivity screen = Robolectric.buildActivity(DKReqBindPhoneActivity.class,
                register(name, "secret1")).setup().get();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_bind_phone")).performClick();
        String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_phone_edit"))).setText(phone);
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_bind_phone_get_verify_code")).performClick();
        final PrefsManager prefs = PrefsManager.getInstance(screen);
        OnlineTestSupport.await(() -> !prefs.getString("dk_bind_phone_verifycode").isEmpty());
        EditText code = screen.findViewById(ResourceUtil.getViewId(screen, "dk_ver_code_bind_phone_edit"));
        code.setText("x" + prefs.getString("dk_bind_phone_verifycode"));
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_bind_commit")).performClick();
        assertEquals(screen.getString(ResourceUtil.getStringId(screen, "dk_verifycode_error")), ShadowToast.getTextOfLatestToast());
        code.setText(prefs.getString("dk_bind_phone_verifycode"));
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_bind_commit")).performClick();
        OnlineTestSupport.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(DkErrorCode.DK_LOGIN_SUCCESS), codes.get(0));
        assertTrue(DkPlatform.getInstance().dkHadBindPhoneNumber(game));
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the bind screen's next screen is left aside
        }
        DKFindPwdActivity find = Robolectric.buildActivity(DKFindPwdActivity.class).setup().get();
        ((EditText) find.findViewById(ResourceUtil.getViewId(find, "dk_username_edit_text"))).setText(name);
        find.findViewById(ResourceUtil.getViewId(find, "dk_btn_commit")).performClick();
        OnlineTestSupport.await(() -> shadowOf(find).peekNextStartedActivity() != null);
        Activity hint = Robolectric.buildActivity(DKFindPwdHintActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(hint, "dk_dialog_text"));
        assertTrue(shown.getText().toString().contains(phone.substring(0, 3) + "****" + phone.substring(7)));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(hint, "dk_one_button"))
                .findViewById(ResourceUtil.getViewId(hint, "dk_button_ok")).performClick();
        assertEquals(DKLoginActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
    }
}
