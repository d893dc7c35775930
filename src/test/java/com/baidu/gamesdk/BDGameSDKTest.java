package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.bdgame.sdk.core.AsyncCallbackTask;
import com.baidu.bdgame.sdk.core.BdGameApi;
import com.baidu.bdgame.sdk.core.TickAlarm;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.BindPhoneActivity;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.ModifyPasswordActivity;
import com.baidu.platformsdk.OrderDetailActivity;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.SapiWebActivity;

import com.baidu.bdgame.sdk.core.AccountCache;
import com.baidu.bdgame.sdk.core.SdkContext;
import com.bridetra.stub.server.BaiduRoutes;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.test.SdkTestRunner;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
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

    /** Starts as a game does; the SDK's singletons outlive a test, so the session opens anew. */
    private Activity init() throws Exception {
        PlatformServer.start();
        LoginActivity.resetActiveFlag();
        AccountCache.getInstance().setSessionSecret(null, null);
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
        await(() -> code[0] == 0 && AccountCache.getInstance().getSessionSecret() != null);
        assertEquals(0, code[0]);
        assertNotNull(AccountCache.getInstance().getSessionSecret());
    }

    @Test
    public void loginSignsInARegisteredAccount() throws Exception {
        BaiduRoutes.addAccount("alice", "secret");
        init();
        await(() -> code[0] == 0);
        assertEquals(0, login("alice", "secret"));
        assertTrue(BDGameSDK.isLogined());
        assertNotNull(BDGameSDK.getLoginAccessToken());
    }

    @Test
    public void theGamesScreensAreCountedOnlyOnceTheSdkIsInitialised() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        SdkContext.getInstance().setSessionToken(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new ActivityAnalytics(game).onPause();
        assertTrue(ShadowLog.getLogsForTag("DKGameSDK").stream().noneMatch(l -> l.msg.startsWith("event pause|")));
        init();
        await(() -> code[0] == 0);
        new ActivityAnalytics(game).onPause();
        assertTrue(ShadowLog.getLogsForTag("DKGameSDK").stream().anyMatch(l -> l.msg.startsWith("event pause|")));
    }

    @Test
    public void loginIsRefusedWhenTheGameDeclaresAnotherSdkVersion() throws Exception {
        init();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDGameVersion", "1.0");
        final String[] desc = {null};
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                code[0] = resultCode;
                desc[0] = resultDesc;
            }
        });
        assertEquals(-21, code[0]);
        assertTrue(desc[0].contains("3.2.0"));
        assertNull(screens.find(LoginActivity.class));
    }

    @Test
    public void loginIsRefusedWhenTheGameDeclaresNoMetaData() throws Exception {
        init();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                code[0] = resultCode;
            }
        });
        assertEquals(-21, code[0]);
    }

    @Test
    public void theSessionInvalidListenerHearsAnExpiredTokenUntilLogout() throws Exception {
        BaiduRoutes.addAccount("bob", "pw");
        init();
        await(() -> code[0] == 0);
        assertEquals(0, login("bob", "pw"));
        assertNotNull(BDGameSDK.getLoginUid());
        final String[] invalid = {null};
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                invalid[0] = resultDesc;
            }
        });
        BaiduRoutes.expireTokens();
        BDGameSDK.queryPayOrderStatus("none", new IResponse<OrderStatus>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, OrderStatus extraData) {
            }
        });
        await(() -> invalid[0] != null);
        assertTrue(invalid[0].startsWith("会话失效"));
        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginAccessToken());
    }

    /** Signs a new account in and makes an order of gold for it, with no price set. */
    private PayOrderInfo orderOfASignedInPlayer(String name, String serial) throws Exception {
        BaiduRoutes.addAccount(name, "pw");
        init();
        await(() -> code[0] == 0);
        assertEquals(0, login(name, "pw"));
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial(serial);
        order.setProductName("gold");
        order.setRatio(10);
        return order;
    }

    @Test
    public void payOpensTheCashierAndTheWalletAnswersUnpaid() throws Exception {
        PayOrderInfo order = orderOfASignedInPlayer("carol", "order-1");
        order.setTotalPriceCent(600);
        final int[] pay = {Integer.MIN_VALUE};
        assertTrue(BDGameSDK.pay(order, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                pay[0] = resultCode;
            }
        }));
        await(() -> cashier() != null && cashier().findViewWithTag("BaiduPay") != null);
        assertEquals(2, notExportedLoginReceivers());
        cashier().findViewWithTag("BaiduPay").performClick();
        await(() -> Screens.view(cashier(), "bdp_paycenter_loading_bar") != null);
        ((ViewGroup) Screens.view(cashier(), "bdp_paycenter_loading_bar")).getChildAt(2).performClick();
        await(() -> pay[0] != Integer.MIN_VALUE);
        assertEquals(-31, pay[0]);
        final OrderStatus[] status = {null};
        BDGameSDK.queryPayOrderStatus("order-1", new IResponse<OrderStatus>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, OrderStatus extraData) {
                status[0] = extraData;
            }
        });
        await(() -> status[0] != null);
        assertEquals(OrderStatus.Status.Submit, status[0].getOrderStatus());
        assertEquals(600, status[0].getOrderPriceCent());
    }

    @Test
    public void theBankCardPagesPresetAmountIsPaidInCents() throws Exception {
        PayOrderInfo order = orderOfASignedInPlayer("hal", "order-preset");
        assertTrue(BDGameSDK.pay(order, null, (resultCode, resultDesc, extraData) -> { }));
        await(() -> cashier() != null && cashier().findViewWithTag("BankCard") != null);
        cashier().findViewWithTag("BankCard").performClick();
        await(() -> Screens.view(cashier(), "bdp_paycenter_btn_pay") != null);
        Screens.view(cashier(), "bdp_paycenter_btn_pay").performClick(); // the first preset: 10 yuan, 1000 cents
        await(() -> screens.opened(PayActivity.class)); // the card client opens once the order is made
        final OrderStatus[] status = {null};
        BDGameSDK.queryPayOrderStatus("order-preset", (resultCode, resultDesc, extraData) -> status[0] = extraData);
        await(() -> status[0] != null);
        assertEquals(1000, status[0].getOrderPriceCent());
    }

    @Test
    public void theAccountScreensChangeThePasswordBindAPhoneAndCloseOnLogout() throws Exception {
        BaiduRoutes.addAccount("dave", "old-pw");
        init();
        await(() -> code[0] == 0);
        assertEquals(0, login("dave", "old-pw"));
        Context app = RuntimeEnvironment.getApplication();
        View modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent(app, ModifyPasswordActivity.class)).setup().get().getWindow().getDecorView();
        ((EditText) Screens.view(modify, "edt_old_pwd")).setText("old-pw");
        ((EditText) Screens.view(modify, "edt_new_pwd")).setText("new-pw");
        Screens.view(modify, "btn_ok").performClick();
        await(() -> Screens.view(modify, "txt_remark") != null);
        assertEquals("请使用新密码登录", ((TextView) Screens.view(modify, "txt_remark")).getText().toString());
        Intent bind = new Intent(app, BindPhoneActivity.class)
                .putExtra(BindPhoneActivity.EXTRA_USER, BdGameApi.getCurrentUserView(app));
        assertNotNull(Screens.view(Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get()
                .getWindow().getDecorView(), "edt_phone_no"));
        Activity orders = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class)).setup().get();
        BDGameSDK.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(orders.isFinishing());
    }

    @Test
    public void theBackButtonOfTheAccountWebPageClosesItBeforeThePageIsBuilt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity web = Robolectric.buildActivity(SapiWebActivity.class, new Intent(app, SapiWebActivity.class)).create().get();
        web.findViewById(app.getResources().getIdentifier("bdp_paycenter_btn_back", "id", app.getPackageName())).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theFloatWindowOpensTheAccountPageWhoseRowsBindAPhoneAndSwitchTheAccount() throws Exception {
        BaiduRoutes.addAccount("fay", "pw");
        Activity game = init();
        await(() -> code[0] == 0);
        assertEquals(0, login("fay", "pw"));
        BDGameSDK.setSuspendWindowChangeAccountListener(null);
        BDGameSDK.showFloatView(game);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        View ball = windows.getViews().get(windows.getViews().size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.view(menu.getContentView(), "layout_suspension_account").performClick();
        await(() -> screens.find(DKContainerActivity.class) != null);
        View page = screens.find(DKContainerActivity.class).getWindow().getDecorView();
        Screens.view(page, "dk_tr_bind_account").performClick();
        await(() -> screens.find(BindPhoneActivity.class) != null);
        View bind = screens.find(BindPhoneActivity.class).getWindow().getDecorView();
        ((EditText) Screens.view(bind, "edt_phone_no")).setText("13800138000");
        Screens.view(bind, "btn_get_verifycode").performClick();
        await(() -> BaiduRoutes.sentCode("13800138000") != null);
        ((EditText) Screens.view(bind, "edt_verifycode")).setText(BaiduRoutes.sentCode("13800138000"));
        Screens.view(bind, "btn_submit").performClick();
        await(() -> Screens.view(bind, "btn_ok") != null);
        Screens.view(bind, "btn_ok").performClick();
        screens.find(DKContainerActivity.class).finish();
        await(() -> screens.find(BindPhoneActivity.class) == null && screens.find(DKContainerActivity.class) == null);
        page = accountPage(game);
        assertEquals("修改手机", ((TextView) Screens.view(page, "dk_tv_bind_account")).getText().toString());
        Screens.view(page, "dk_tr_change_account").performClick();
        await(() -> screens.find(LoginActivity.class) != null);
        assertNotNull(screens.find(LoginActivity.class));
    }

    /** The account page of the platform (function 5001), opened as the floating window does. */
    private View accountPage(Activity game) throws Exception {
        Intent intent = new Intent(game, DKContainerActivity.class).putExtra("function_code", 5001);
        DkPlatform.invokeActivity(game, intent, null);
        await(() -> screens.find(DKContainerActivity.class) != null);
        return screens.find(DKContainerActivity.class).getWindow().getDecorView();
    }

    @Test
    public void theRealNameCheckOfTheAccountPageKeepsTheCheckedIdNumberMasked() throws Exception {
        BaiduRoutes.addAccount("gus", "pw");
        Activity game = init();
        await(() -> code[0] == 0);
        assertEquals(0, login("gus", "pw"));
        View page = accountPage(game);
        Screens.view(page, "dk_user_notify").performClick();
        ((EditText) Screens.view(page, "dk_identify_name")).setText("张小明");
        ((EditText) Screens.view(page, "dk_identify_number")).setText("110101199003071233");
        Screens.view(page, "dk_identify_confirm").performClick();
        await(() -> screens.find(DKContainerActivity.class) == null);
        View again = accountPage(game);
        Screens.view(again, "dk_user_notify").performClick();
        assertNull(Screens.view(again, "dk_identify_confirm"));
        assertEquals("110***********1233", ((TextView) Screens.view(again, "dk_identify_number")).getText().toString());
    }

    @Test
    public void theGameBackFromTheBackgroundShowsThePausePageUntilThePlayerResumes() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] closed = {false};
        ActivityAdPage adPage = new ActivityAdPage(game, () -> closed[0] = true);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        adPage.onStop();
        adPage.onResume();
        Dialog pausePage = ShadowDialog.getLatestDialog();
        assertTrue(pausePage.isShowing());
        ((ViewGroup) pausePage.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(pausePage.isShowing());
        assertTrue(closed[0]);
    }

    @Test
    public void theKeepAliveTickRefreshesTheTokenAndSetsTheNextTick() throws Exception {
        BaiduRoutes.addAccount("erin", "pw");
        init();
        await(() -> code[0] == 0);
        assertEquals(0, login("erin", "pw"));
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "com.example.game.GameActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().clear();
        Robolectric.buildService(BDPlatformService.class, new Intent(TickAlarm.TICK_ACTION))
                .create().startCommand(0, 1);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void aBackgroundCallThatThrowsStillAnswersItsCallback() throws Exception {
        final String[] desc = {null};
        new AsyncCallbackTask<Void>(() -> {
            throw new java.io.IOException("no disk");
        }, (resultCode, resultDesc, result) -> desc[0] = resultDesc).execute();
        await(() -> desc[0] != null);
        assertEquals("no disk", desc[0]);
    }

    /** Counts the receivers of the login broadcast (the cashier's and its balance dialog's); each is not exported. */
    private static int notExportedLoginReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.baidu.platformsdk.intent.login")) {
                assertTrue(receiver.broadcastReceiver.toString(), (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                count++;
            }
        }
        return count;
    }

    private View cashier() {
        Activity screen = screens.find(CashierDeskActivity.class);
        return screen == null ? null : screen.getWindow().getDecorView();
    }
}
