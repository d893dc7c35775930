package com.bridetra.platform.single.bdpass;

import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screens that the facade opens: a registered account signs in, a wrong password does not; the password page needs an account. */
@RunWith(SdkTestRunner.class)
public class AccountLoginViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] answer = new String[1];

    private DKAccountContainerActivity openSignIn() {
        DKPlatform.getInstance().invokeBDLogin(app, s -> answer[0] = s);
        return Robolectric.buildActivity(DKAccountContainerActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    private DKAccountContainerActivity signIn(String name, String password) {
        DKAccountContainerActivity screen = openSignIn();
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "bd_account_input_edit"))).setText(name);
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "bd_pwd_input_edit"))).setText(password);
        screen.findViewById(ResourceUtil.getViewId(screen, "bd_btn_login")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aRegisteredAccountSignsIn() throws Exception {
        DKPlatform.getInstance().invokeBDInitApplication(app);
        QuickUserRegDTO account = new QuickUserRegDTO();
        account.username = "player7";
        account.password = "secret7";
        SapiAccountManager.getInstance().getAccountService().quickUserReg(new QuickUserRegCallback() {
            public void onCaptchaRequired(QuickUserRegResult result) {
            }

            public void onUsernameExist(QuickUserRegResult result) {
            }

            public void onStart() {
            }

            public void onFinish() {
            }
        }, account);
        SapiAccountManager.getInstance().logout();

        DKAccountContainerActivity refused = signIn("player7", "wrong");
        assertNull(answer[0]);
        assertTrue(!refused.isFinishing());

        DKAccountContainerActivity screen = signIn("player7", "secret7");
        JSONObject json = new JSONObject(answer[0]);
        assertEquals(7000, json.getInt("function_code"));
        assertEquals(SapiAccountManager.getInstance().getSession().uid, json.getString("uid"));
        assertTrue(screen.isFinishing());
    }

    /** The password page needs a signed-in account: without one it steps back and reports 7004. */
    @Test
    public void thePasswordChangeNeedsASignedInAccount() throws Exception {
        SapiAccountManager.getInstance().logout();
        DKPlatform.getInstance().invokeBDModifyPwd(app, s -> answer[0] = s);
        DKAccountContainerActivity screen = Robolectric.buildActivity(DKAccountContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(7004, new JSONObject(answer[0]).getInt("function_code"));
        assertTrue(screen.isFinishing());
    }

    /** Opened over the sign-in page without an account, the password page steps back to that page. */
    @Test
    public void thePasswordChangeWithoutAnAccountStepsBackToThePageBelow() {
        SapiAccountManager.getInstance().logout();
        DKAccountContainerActivity screen = openSignIn();
        screen.getViewManager().showView(ViewType.VT_AccountModifyPwd, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!screen.isFinishing());
        assertEquals(1, screen.getViewManager().getViewStack().size());
        assertTrue(screen.getViewManager().getCurrentView() instanceof AccountLoginView);
    }

    /** The phone registration link opens the fast registration page under its own type. */
    @Test
    public void thePhoneRegistrationOpensTheFastRegistrationPage() {
        SapiAccountManager.getInstance().logout();
        DKAccountContainerActivity screen = openSignIn();
        screen.findViewById(ResourceUtil.getViewId(screen, "bd_btn_register_phone")).performClick();
        assertEquals(ViewType.VT_AccountPhoneFastReg, screen.getViewManager().getCurrentView().getViewType());
    }

    /** Where the server says the device played quick before, the quick play makes an account (7007, its name and token). */
    @Test
    public void quickPlayMakesAnAccount() throws Exception {
        PlatformServer.start();
        BaiduPassManager.ACCOUNT_TYPE_UNSET = 1;
        try {
            DKAccountContainerActivity screen = openSignIn();
            screen.findViewById(ResourceUtil.getViewId(screen, "bd_try_play")).performClick();
            idleUntil(() -> answer[0] != null);
            JSONObject json = new JSONObject(answer[0]);
            assertEquals(7007, json.getInt("function_code"));
            assertTrue(json.toString(), json.toString().contains("dk_quick"));
            assertTrue(screen.isFinishing());
        } finally {
            BaiduPassManager.ACCOUNT_TYPE_UNSET = 0;
        }
    }
}
