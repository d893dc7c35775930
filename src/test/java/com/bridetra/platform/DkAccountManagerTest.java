package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.ui.DKAccountManagerActivity;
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
import org.robolectric.shadows.ShadowToast;

/** dkAccountManager: the balance, binding a phone with its verify code, the password change, an expired session (1004). */
@RunWith(SdkTestRunner.class)
public class DkAccountManagerTest {
    private Activity game;
    private String uid;

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        DkPlatform.getInstance().init(game, new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key"));
        final boolean[] done = {false};
        RequestExecutor.getInstance().register(new RegisterCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, int errorCode, String msg) {
                throw new AssertionError("register failed " + errorCode);
            }
        }, "acct" + (System.nanoTime() / 1000 % 1000000), "secret1", "", "");
        OnlineTestSupport.await(() -> done[0]);
        uid = DkPlatform.getInstance().dkGetLoginUid();
    }

    private DKAccountManagerActivity open() {
        DkPlatform.getInstance().dkAccountManager(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(DKAccountManagerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DKAccountManagerActivity.class, started).setup().get();
    }

    private void click(Activity screen, String id) {
        ClickLimiter.getInstance().skipNextCheck();
        screen.findViewById(ResourceUtil.getViewId(screen, id)).performClick();
    }

    @Test
    public void balanceThenBindPhone() throws Exception {
        final DKAccountManagerActivity screen = open();
        final TextView balance = screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_kubi_balance"));
        OnlineTestSupport.await(() -> balance.getText().toString().startsWith("0"));
        assertFalse(DkPlatform.getInstance().dkHadBindPhoneNumber(game));

        click(screen, "dk_tr_bind_account");
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_phone_edit_account_manager"))).setText("13800138000");
        click(screen, "dk_bind_phone_get_verify_code_account_manager");
        final PrefsManager prefs = PrefsManager.getInstance(game);
        OnlineTestSupport.await(() -> !prefs.getString("dk_bind_phone_verifycode").isEmpty());
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_verify_bind_phone_edit_account_manager")))
                .setText(prefs.getString("dk_bind_phone_verifycode"));
        click(screen, "dk_btn_commit_account_manager");
        OnlineTestSupport.await(() -> DkPlatform.getInstance().dkHadBindPhoneNumber(game));
    }

    @Test
    public void anAccountWithoutAPhoneGetsTheNoBindTipOnModifyPassword() {
        Intent started = new Intent(game, DKAccountManagerActivity.class).putExtra("userid", uid).putExtra("login_type", 2);
        DKAccountManagerActivity screen = Robolectric.buildActivity(DKAccountManagerActivity.class, started).setup().get();
        click(screen, "dk_tr_modify_pass");
        assertEquals(game.getString(ResourceUtil.getStringId(game, "dk_account_baidu_nobind_modify_tip")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewIntentShowsItsAccount() {
        Intent started = new Intent(game, DKAccountManagerActivity.class).putExtra("userid", uid).putExtra("user_name", "first");
        ActivityController<DKAccountManagerActivity> page = Robolectric.buildActivity(DKAccountManagerActivity.class, started).setup();
        page.newIntent(new Intent(started).putExtra("user_name", "second"));
        TextView name = page.get().findViewById(ResourceUtil.getViewId(game, "dk_account_account_manager"));
        assertEquals("second", name.getText().toString());
    }

    @Test
    public void anExpiredSessionAsksToSignInAgain() throws Exception {
        OnlineRoutes.expireSessionForTests(uid);
        open();
        OnlineTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog.findViewById(ResourceUtil.getViewId(game, "dk_tv_dialog_tip_info"));
        assertEquals(game.getString(ResourceUtil.getStringId(game, "dk_pay_session_invalid")), info.getText().toString());
        dialog.findViewById(ResourceUtil.getViewId(game, "dk_btn_dialog_back")).performClick();
        assertFalse(DkPlatform.getInstance().dkIsLogined());
    }

    @Test
    public void thePasswordChangesWithTheRightOldPasswordOnly() throws Exception {
        DKAccountManagerActivity screen = open();
        click(screen, "dk_tr_modify_pass");
        for (String old : new String[] {"wrong99", "secret1"}) {
            ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_manager_pre_pwd"))).setText(old);
            ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_manager_new_pwd"))).setText("secret2");
            ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_account_manager_check_new_pwd"))).setText("secret2");
            click(screen, "dk_btn_commit_modify_pwd");
            final String expected = old.equals("secret1") ? "修改密码成功!" : "修改密码失败，原密码输入不正确！";
            OnlineTestSupport.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(screen.isFinishing());
        final int[] login = {0};
        DkPlatform.getInstance().dkLoginSupportPreApi(game, code -> login[0] = code,
                DkPlatform.getInstance().dkGetLoginUserName(), "secret2", false);
        OnlineTestSupport.await(() -> login[0] != 0);
        assertEquals(DkErrorCode.DK_LOGIN_SUCCESS, login[0]);
    }
}
