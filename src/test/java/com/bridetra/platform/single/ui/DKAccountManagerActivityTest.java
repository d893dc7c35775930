package com.bridetra.platform.single.ui;

import static com.bridetra.platform.single.gameplus.app.GamePlusAPITest.waitFor;
import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single003Routes;
import com.bridetra.test.SdkTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The account manager changes the password and binds a phone through the platform server. */
@RunWith(SdkTestRunner.class)
public class DKAccountManagerActivityTest {

    private DKAccountManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DKPlatform.getInstance().setApplicationContext(app);
        AppConfig.getInstance().setContext(app);
        // The nanoTime suffix keeps every setUp's account apart in the stub and the local
        // database. The nickname test calls setUp twice.
        String userId = "u" + System.nanoTime();
        // The stub account's password and session id must match the local user saved below.
        Single003Routes.addAccount(userId, "player1", "oldpass1", "s-" + userId);
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setUserName("player1");
        user.setSessionId("s-" + userId);
        // State 2 marks the signed-in user, which the tests later read with getUserByState(2).
        user.setUserState(2);
        // Account type 2 shows the normal page, whose rows end in "_normal". Type 1 shows the
        // first-in page.
        user.setAccountType(2);
        user.setLoginMarkTime(new java.util.Date());
        UserDaoManager.getDao().saveUser(user);
        // The activity reads the saved user when it starts, so it is built only after the save.
        activity = Robolectric.setupActivity(DKAccountManagerActivity.class);
    }

    private void click(String id) {
        // Without this, the click guard swallows taps that come quickly after each other.
        ClickGuard.getInstance().skipNextClick();
        activity.findViewById(ResourceUtil.getIdRes(activity, id)).performClick();
    }

    private void type(String id, String text) {
        ((EditText) activity.findViewById(ResourceUtil.getIdRes(activity, id))).setText(text);
    }

    private void changePassword(String old) throws Exception {
        click("dk_moify_pwd_normal");
        type("dk_account_manager_pre_pwd", old);
        type("dk_account_manager_new_pwd", "newpass2");
        type("dk_account_manager_check_new_pwd", "newpass2");
        // The toast is reset so that the wait below ends on this answer's toast and not an older
        // one.
        ShadowToast.reset();
        click("dk_modify_pwd_confirm");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void passwordChangeIsConfirmed() throws Exception {
        changePassword("oldpass1");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // After a successful change the activity starts itself again.
        assertEquals(DKAccountManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        changePassword("wrongpw1");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneIsBoundWithTheCodeTheServerSent() throws Exception {
        click("dk_bind_or_modify_bind_normal");
        type("dk_phone_edit_account_manager", "13800000001");
        click("dk_get_verfify_code_text");
        final PreferenceStore prefs = PreferenceStore.getInstance(activity);
        // The code the server sent is stored in preferences and stays an empty string until then,
        // so the test types what was stored.
        idleUntil(() -> !"".equals(prefs.getString("dk_bind_phone_verifycode")));
        type("dk_verify_bind_phone_edit_account_manager", prefs.getString("dk_bind_phone_verifycode"));
        ShadowToast.reset();
        click("dk_bind_phone_now");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", UserDaoManager.getDao().getUserByState(2).getPhoneNumber());
    }

    private android.app.Dialog renameTo(String nickname) throws Exception {
        return renameTo("dk_modify_nick_name_normal", nickname);
    }

    private android.app.Dialog renameTo(String row, String nickname) throws Exception {
        click(row);
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtil.getIdRes(activity, "dk_edit_nickname"))).setText(nickname);
        // The left button confirms the new nickname.
        dialog.findViewById(ResourceUtil.getIdRes(activity, "dk_dialog_btn_left")).performClick();
        final TextView hint = (TextView) dialog.findViewById(ResourceUtil.getIdRes(activity, "dk_txt_nickname"));
        // The dialog either closes, which means the name was accepted, or shows its hint, which
        // means it was refused.
        idleUntil(() -> !dialog.isShowing() || hint.getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void nicknameIsChangedAndATakenOneIsRefused() throws Exception {
        android.app.Dialog taken = renameTo("冠军");
        assertFalse(taken.isShowing());
        assertEquals("冠军", ((TextView) activity.findViewById(ResourceUtil.getIdRes(activity, "dk_nick_name_normal"))).getText().toString());
        taken.dismiss();
        // A fresh user and activity now ask for the nickname the first user already holds.
        setUp();
        assertEquals("昵称已被使用", ((TextView) renameTo("冠军").findViewById(ResourceUtil.getIdRes(activity, "dk_txt_nickname"))).getText().toString());
    }

    @Test
    public void theFirstInPageChangesTheNicknameToo() throws Exception {
        UserInfo firstIn = UserDaoManager.getDao().getUserByState(2);
        // Account type 1 shows the first-in page, whose rows have no "_normal" suffix.
        firstIn.setAccountType(1);
        UserDaoManager.getDao().saveUser(firstIn);
        activity = Robolectric.setupActivity(DKAccountManagerActivity.class);
        assertFalse(renameTo("dk_modify_nick_name", "新秀").isShowing());
        assertEquals("新秀", ((TextView) activity.findViewById(ResourceUtil.getIdRes(activity, "dk_nick_name"))).getText().toString());
    }

    @Test
    public void completingTheAccountSetsThePasswordBySmsAndBindsThePhone() throws Exception {
        UserInfo firstIn = UserDaoManager.getDao().getUserByState(2);
        firstIn.setAccountType(1);
        UserDaoManager.getDao().saveUser(firstIn);
        // The SMS path needs a ready SIM, and the operator code decides which platform number is
        // used.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        // the single SDK's start asks for the platform's SMS numbers
        DKPlatform.getInstance().init(Robolectric.setupActivity(Activity.class), true, DKPlatformSettings.SdkMode.SDK_PAY,
                null, null, null, answer -> { });
        final PreferenceStore prefs = PreferenceStore.getInstance(activity);
        // The SMS numbers are stored by the init answer, which arrives in the background. The key
        // stays empty until then.
        waitFor(() -> !"".equals(prefs.getString("file_str_yidong_num")));
        // The activity is rebuilt so that it reads the numbers now stored.
        activity = Robolectric.setupActivity(DKAccountManagerActivity.class);
        click("dk_rel_complete_info");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = (EditText) dialog.findViewById(ResourceUtil.getIdRes(activity, "dk_complete_info_pwd"));
        // Three characters is under the six-character minimum, so the attempt is refused with a
        // toast and no SMS is sent.
        pwd.setText("abc");
        dialog.findViewById(ResourceUtil.getIdRes(activity, "dk_dialog_one_btn")).performClick();
        assertEquals("密码须为6-16位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        pwd.setText("secret9");
        dialog.findViewById(ResourceUtil.getIdRes(activity, "dk_dialog_one_btn")).performClick();
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The password goes in the SMS text after a "#", so the wait is for the text carrying
        // "secret9".
        idleUntil(() -> sms.getLastSentTextMessageParams() != null && sms.getLastSentTextMessageParams().getText().endsWith("#secret9"));
        // the platform's number gets the text from the player's phone, and the SIM reports it sent
        assertEquals("10658000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The stub is told its number received this text from this phone. That phone number is the
        // one bound below.
        Single003Routes.receiveSms("13900000077", sms.getLastSentTextMessageParams().getText());
        ShadowToast.reset();
        // RESULT_OK as the initial code stands for the SIM reporting the SMS as sent.
        activity.sendOrderedBroadcast(new Intent("com.bridetra.sms.send.for.complete.info"), null, null, null,
                Activity.RESULT_OK, null, null);
        // The answer comes from a polled check, so the wait allows up to four rounds of idleUntil,
        // about 16 s.
        for (int i = 0; i < 4 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("密码设置成功，手机已绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000077", UserDaoManager.getDao().getUserByState(2).getPhoneNumber());
        // woken by the answer, the polling sends one more check; its answer comes here, not in the next test
        idleUntil(() -> ShadowToast.shownToastCount() > 1);
    }
}
