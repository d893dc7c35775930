package com.bridetra.platform.single;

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
import android.view.KeyEvent;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.suspend.FloatHelper;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.DKLotteryDrawActivity;
import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single007Routes;
import com.bridetra.stub.server.Single009Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The single SDK's facade (009's DKPlatform), as a game calls it. */
@RunWith(SdkTestRunner.class)
public class DKPlatformTest {
    private Activity game;
    private final List<String> answers = new ArrayList<String>();
    private final IDKSDKCallBack callback = answers::add;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformApiImpl.getInstance().setGameInfo(null); // the singletons outlive a test: no data yet
    }

    /** Runs the main looper with the clock until the condition holds (or 15 s pass). */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private int code(int i) throws Exception {
        return new JSONObject(answers.get(i)).getInt("function_code");
    }

    private void init() throws Exception {
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, callback);
        waitFor(() -> !answers.isEmpty() && PlatformApiImpl.getInstance().getGameInfo() != null);
    }

    /** init checks the manifest, shows the logo, queries the pay channels and answers 5001. */
    @Test
    public void initAnswers5001AndLoadsTheRecommendData() throws Exception {
        init();
        assertEquals(1, answers.size());
        assertEquals(5001, code(0));
        assertTrue(DKPlatform.getInstance().isLotteryDrawButtonEnabled(game));
    }

    /** A manifest without the SDK version 211 stops the start: no 5001, the game's screen closes. */
    @Test
    public void initStopsOnAWrongSdkVersion() throws Exception {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("dksdk_ver", "312");
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, callback);
        waitFor(game::isFinishing);
        assertTrue(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(answers.isEmpty());
        assertEquals("请设置dksdk_ver为正确的版本号", ShadowToast.getTextOfLatestToast());
    }

    /** pay opens the cashier; alipay: the order is made with the server, the pay client (a stand-in) ends it unpaid: 3011; bad user data: 3015. */
    @Test
    public void payRunsTheCashierToItsResult() throws Exception {
        init();
        answers.clear();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", "bad data!"),
                null, null, null, null, null, callback);
        assertEquals(3015, code(0));

        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", ""),
                null, null, null, null, null, callback);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DKContainerActivity.class.getName(), started.getComponent().getClassName());
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
        cashier.findViewById(ResourceUtil.getId(cashier, "pay1")).performClick();
        waitFor(() -> answers.size() > 1);
        JSONObject result = new JSONObject(answers.get(1));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("alipay", result.getString("order_pay_channel"));
        assertEquals("alipay", Single009Routes.orders().get(result.getString("order_id")).getString("paychannel"));
        assertTrue(cashier.isFinishing());

        // the player leaves the cashier with the back key and "return to the game": 3014
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", ""),
                null, null, null, null, null, callback);
        cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(cashier, "dk_dialog_btn2")).performClick();
        assertEquals(3014, code(2));
        assertTrue(cashier.isFinishing());
    }

    /** A game card or a prepaid phone card: the order is taken, the server refuses the card; the game hears it failed. */
    @Test
    public void cardsThatTheServerRefusesEndUnpaid() throws Exception {
        init();
        answers.clear();
        payWithCard("0.1", "pay3", "1234567890", "654321"); // the game card, any price
        payWithCard("10", "pay4", "12345678901234567", "123456789012345678"); // the prepaid card, 10 yuan
        JSONObject gameCard = new JSONObject(answers.get(0));
        assertEquals(3011, gameCard.getInt("function_code"));
        assertEquals("gamecard", gameCard.getString("order_pay_channel"));
        JSONObject prepaid = new JSONObject(answers.get(1));
        assertEquals(3011, prepaid.getInt("function_code"));
        assertEquals("yeepay", prepaid.getString("order_pay_channel"));
    }

    private void payWithCard(String price, String slot, String number, String password) throws Exception {
        int before = answers.size();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", price, "gold", ""),
                null, null, null, null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        cashier.findViewById(ResourceUtil.getId(cashier, "loadmore")).performClick();
        Thread.sleep(2100); // taps closer than 2 s are dropped
        cashier.findViewById(ResourceUtil.getId(cashier, slot)).performClick();
        waitFor(() -> cashier.findViewById(ResourceUtil.getId(cashier, "btnRecharge")) != null);
        ((android.widget.EditText) cashier.findViewById(ResourceUtil.getId(cashier, "etCardNumber"))).setText(number);
        ((android.widget.EditText) cashier.findViewById(ResourceUtil.getId(cashier, "etCardPassword"))).setText(password);
        Thread.sleep(2100);
        cashier.findViewById(ResourceUtil.getId(cashier, "btnRecharge")).performClick();
        waitFor(() -> answers.size() > before);
    }

    /** With WeChat and its pay plug-in installed the cashier offers it: the order is taken, the plug-in answers unpaid (3011). */
    @Test
    public void weixinPayEndsUnpaid() throws Exception {
        for (String app : new String[] {"com.tencent.mm", "com.baidu.platformsdk.wxpay"}) { // WeChat, its pay plug-in
            android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
            installed.packageName = app;
            installed.versionCode = 1;
            shadowOf(game.getPackageManager()).installPackage(installed);
        }
        init();
        answers.clear();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", ""),
                null, null, null, null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (int k = 1; k <= 3; k++) {
            android.view.View slot = cashier.findViewById(ResourceUtil.getId(cashier, "pay" + k));
            if ("微信支付".contentEquals(((android.widget.TextView) slot.findViewById(ResourceUtil.getId(cashier, "payname"))).getText())) {
                slot.performClick();
            }
        }
        waitFor(() -> !answers.isEmpty());
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("tencentmm", result.getString("order_pay_channel"));
    }

    /** On a China Mobile SIM the cashier offers the phone bill: China Mobile's game-base SDK (a stand-in) answers unpaid. */
    @Test
    public void aChinaMobileSimPaysThroughTheGameBaseSdk() throws Exception {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, null, new DKCMGBData("gold", "cp", "400"), null, callback);
        waitFor(() -> !answers.isEmpty() && PlatformApiImpl.getInstance().getGameInfo() != null);
        answers.clear();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "2", "gold", ""),
                null, null, new DKCMGBData(true, false, "001", "cp", 0), null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.view.View phone = cashier.findViewById(ResourceUtil.getId(cashier, "pay1"));
        assertEquals("话费支付", ((android.widget.TextView) phone.findViewById(ResourceUtil.getId(cashier, "payname"))).getText().toString());
        phone.performClick();
        waitFor(() -> !answers.isEmpty());
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("gb_sdk", result.getString("order_pay_channel"));
        assertTrue(cashier.isFinishing());
    }

    /** On a China Telecom SIM the phone bill is an SMS: the order goes to the server, the SMS with the channel's code to its port; no sent report comes (Robolectric), so after 60 s the game hears 3011. */
    @Test
    public void aChinaTelecomSimPaysBySms() throws Exception {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        init();
        answers.clear();
        int orders = Single007Routes.ordersMade();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "2", "gold", ""),
                null, null, null, null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.view.View phone = cashier.findViewById(ResourceUtil.getId(cashier, "pay1"));
        assertEquals("话费支付", ((android.widget.TextView) phone.findViewById(ResourceUtil.getId(cashier, "payname"))).getText().toString());
        phone.performClick();
        cashier.findViewById(ResourceUtil.getId(cashier, "dkBtnConfirmPay")).performClick();
        waitFor(() -> Single007Routes.ordersMade() > orders && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals(orders + 1, Single007Routes.ordersMade());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1066900001", sms.getDestinationAddress());
        for (int i = 0; i < 70 && answers.isEmpty(); i++) { // the SDK's own 60 s wait for the sent report
            Thread.sleep(1000);
        }
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("tyrd", result.getString("order_pay_channel"));
        assertTrue(sms.getText().startsWith("TYRD2" + result.getString("order_id") + "#"));
    }

    /** A China Mobile SIM and the game's MM data: the MM SDK starts, the cashier pays through it (unpaid). */
    @Test
    public void aChinaMobileSimPaysThroughTheMmSdk() throws Exception {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, new DKCMMMData("300008", "mmkey"), null, null, callback);
        waitFor(() -> !answers.isEmpty() && PlatformApiImpl.getInstance().getGameInfo() != null);
        answers.clear();
        DKCMMMData mm = new DKCMMMData("300008", "mmkey");
        mm.setPaycode("30000800000101");
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "2", "gold", ""),
                null, mm, null, null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        cashier.findViewById(ResourceUtil.getId(cashier, "pay1")).performClick();
        waitFor(() -> !answers.isEmpty());
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("MM", result.getString("order_pay_channel"));
        waitFor(() -> Single009Routes.orders().containsKey(result.getString("order_id")));
        assertEquals("MM", Single009Routes.orders().get(result.getString("order_id")).getString("paychannel"));
        assertTrue(cashier.isFinishing());
    }

    /** On a Unicom SIM the phone bill of 6 is the Wo reader: the order is made, Unicom's Wo SMS pay SDK (a stand-in) answers unpaid. */
    @Test
    public void aUnicomSimPaysThroughTheWoReader() throws Exception {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        init();
        answers.clear();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "6", "gold", ""),
                null, null, null, null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        cashier.findViewById(ResourceUtil.getId(cashier, "pay1")).performClick(); // the phone bill
        cashier.findViewById(ResourceUtil.getId(cashier, "dkBtnConfirmPay")).performClick();
        waitFor(() -> !answers.isEmpty());
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("cu_wo", result.getString("order_pay_channel"));
        assertTrue(Single009Routes.orders().containsKey(result.getString("order_id")));
        assertTrue(cashier.isFinishing());
    }

    /** The calls after init: the floating window and notice, pause, lottery, order query, exit, statistics. */
    @Test
    public void gameCallsAfterInitAnswerTheGame() throws Exception {
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, callback);
        // bdgameInit waits for the recommend data, shows the floating window, then answers
        DKPlatform.getInstance().bdgameInit(game, callback);
        waitFor(() -> answers.contains("Init : success!!!"));
        assertEquals(5001, code(0));
        assertTrue(answers.contains("Init : success!!!"));
        assertNotNull(FloatHelper.getInstance().getController());

        DKPlatform.getInstance().bdgamePause(game, callback);
        assertEquals("Pause : success!!!", answers.get(answers.size() - 1));

        DKPlatform.getInstance().invokeLotteryDrawView(game, callback);
        assertEquals(DKLotteryDrawActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        answers.clear();
        DKPlatform.getInstance().invokeQueryDKOrderStatus(game, "order-1", 1, callback);
        waitFor(() -> !answers.isEmpty());
        assertEquals(4000, new JSONObject(answers.get(0)).getInt("code"));

        // the account calls go to the sign-in library: a login opens the account screen
        DKPlatform.getInstance().invokeBDInitApplication(game.getApplication());
        DKPlatform.getInstance().invokeBDLogin(game, callback);
        assertEquals("com.bridetra.platform.single.bdpass.DKAccountContainerActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        DKPlatform.getInstance().resumeBaiduMobileStatistic(game);
        assertTrue(StatService.CALLS.get(StatService.CALLS.size() - 1).startsWith("onResume"));

        // the exit dialog: quitting answers null and takes the floating window away
        answers.clear();
        DKPlatform.getInstance().bdgameExit(game, callback);
        Thread.sleep(2100); // the SDK drops taps closer than 2 s to the pause before
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(game, "dk_btn_quit_game")).performClick();
        assertEquals(java.util.Collections.singletonList(null), answers);
        assertEquals(null, FloatHelper.getInstance().getController());
    }

    /** A screen that the cashier started answers with no extras (no WeChat pay pending): the cashier stays. */
    @Test
    public void aResultWithoutExtrasLeavesTheCashierOpen() throws Exception {
        init();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", ""),
                null, null, null, null, null, callback);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent request = new Intent(Intent.ACTION_VIEW);
        cashier.startActivityForResult(request, 1);
        shadowOf(cashier).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void theExitDialogShowsWhenTheFeaturedGameListIsEmpty() throws Exception {
        DKCrossRecommendData data = new DKCrossRecommendData();
        data.setFlagPointRecommend(1);
        data.setPointerGameData(new ArrayList<DKPointerGameData>());
        PlatformApiImpl.getInstance().setGameInfo(data);
        DKPlatform.getInstance().bdgameExit(game, callback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
