package com.bridetra.platform.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.db.ChannelAmountStore;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.server.NonConsumerTask;
import com.bridetra.platform.single.server.PayChannelTask;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single003Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The pay centre picks the SIM operator's SMS channel within its daily quota, else cards. */
@RunWith(SdkTestRunner.class)
public class DKPayCenterActivityTest {

    private Application app;

    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        DKPlatform.getInstance().setApplicationContext(app);
        AppConfig.getInstance().setContext(app);
        DKSingleSDKSettings.SDK_APPKEY = "key1234";
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        DKSingleSDKSettings.PHONE_MNC = "cm";
        // emptied first, so the wait below is for this answer, not the rows of the test before
        ChannelAmountStore.getInstance(app).saveAll(new ArrayList<com.bridetra.platform.single.server.PayChannelInfo>());
        PreferenceStore.getInstance(app).remove("refresh_paychannel_amount");
        PayChannelTask.getInstance().init(app);
        idleUntil(() -> ChannelAmountStore.getInstance(app).listByKey("2").size() > 0);
    }

    private DKPayCenterActivity open(String price) {
        Intent intent = new Intent(app, DKPayCenterActivity.class)
                .putExtra("cp_to_bridetra_data", new GamePropsInfo("p1", price, "金币", ""));
        return Robolectric.buildActivity(DKPayCenterActivity.class, intent).setup().get();
    }

    /** Taps a pay button past the two-second throttle that an earlier test's tap may have armed. */
    private void tap(DKPayCenterActivity activity, String id) throws Exception {
        java.lang.reflect.Field last = com.bridetra.platform.single.util.ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view(activity, id).performClick();
    }

    private View view(DKPayCenterActivity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    @Test
    public void mobileSmsChannelSendsTheBillingCodeAndMakesTheOrder() throws Exception {
        DKPayCenterActivity activity = open("2");
        tap(activity, "btnPaymentByYidong");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("10658000", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().startsWith("DKCM_SMS2#"));
        final String orderId = sms.getText().substring("DKCM_SMS2#".length(), "DKCM_SMS2#".length() + 15);
        idleUntil(() -> Single003Routes.orderStatus(orderId) != -1);
        assertEquals(1, Single003Routes.orderStatus(orderId));
        // once billed, the order's item comes back as owned at the next start
        Single003Routes.setOrderStatus(orderId, 3);
        final List<String> owned = new ArrayList<String>();
        DKPlatformController.getInstance().setInitializedCallback(itemIds -> owned.addAll(itemIds));
        NonConsumerTask.getInstance().init(app);
        idleUntil(() -> !owned.isEmpty());
        assertEquals("p1", owned.get(0));
    }

    @Test
    public void anMdoPointSendsItsCodeToItsPort() throws Exception {
        PreferenceStore.getInstance(app).putInteger("dk_flag_support_mdo", 1);
        PreferenceStore.getInstance(app).putInteger("key1234.cm.mdo_cp", 100);
        Intent intent = new Intent(app, DKPayCenterActivity.class)
                .putExtra("cp_to_bridetra_data", new GamePropsInfo("p1", "2", "金币", ""))
                .putExtra("cm_mdo_data", new DKCMMdoData("p1", "2", "MDO2#", "10658001", "1"));
        DKPayCenterActivity activity = Robolectric.buildActivity(DKPayCenterActivity.class, intent).setup().get();
        PreferenceStore.getInstance(app).remove("dk_flag_support_mdo");
        tap(activity, "btnPaymentByYidong");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658001", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().startsWith("MDO2#"));
    }

    @Test
    public void overTheDailyQuotaOnlyCardsAreOffered() {
        PayParams paid = new PayParams(app);
        paid.setOrderId("earlier");
        paid.setChannel("cm_sms");
        paid.setPrice("20");
        paid.setStatus("5");
        OrderDataStore.getInstance(app).saveOrder(paid);
        DKPayCenterActivity activity = open("1");
        assertEquals(View.VISIBLE, view(activity, "llPaymentYeepay").getVisibility());
        assertEquals(null, view(activity, "btnPaymentByYidong"));
    }

    @Test
    public void unicomSimOffersOnlyTheUnicomButton() throws Exception {
        onUnicomSimWithChannelsFor("5");
        DKPayCenterActivity activity = open("5");
        assertEquals(View.VISIBLE, view(activity, "btnPaymentByLiantong").getVisibility());
        assertEquals(View.GONE, view(activity, "btnPaymentByYidong").getVisibility());
        assertEquals(View.GONE, view(activity, "btnPaymentByDianxin").getVisibility());
        com.bridetra.platform.single.bean.UserInfo user = new com.bridetra.platform.single.bean.UserInfo();
        user.setUserId("cu-player");
        user.setUserState(2);
        com.bridetra.platform.single.db.UserDaoManager.getDao().saveUser(user);
        tap(activity, "btnPaymentByLiantong");
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        idleUntil(() -> sms.getLastSentTextMessageParams() != null
                && sms.getLastSentTextMessageParams().getDestinationAddress().startsWith("1065500"));
        assertTrue(sms.getLastSentTextMessageParams().getDestinationAddress().startsWith("1065500"));
        assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("DKCU"));
    }

    @Test
    public void unicomWoChannelsReportTheUnpaidAnswerToTheGame() throws Exception {
        onUnicomSimWithChannelsFor("8");
        final List<DKOrderInfoData> failed = listenForFailures();
        open("6");
        idleUntil(() -> !failed.isEmpty());
        assertEquals(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD, failed.get(0).getDkOrderPayChannel());
        DKPayCenterActivity store = open("8");
        tap(store, "btnPaymentByLiantong");
        idleUntil(() -> failed.size() > 1);
        assertEquals(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE, failed.get(1).getDkOrderPayChannel());
    }

    @Test
    public void smsPayIsRefusedOnceEveryChannelOfThePriceIsOverItsQuota() throws Exception {
        onUnicomSimWithChannelsFor("5");
        DKPayCenterActivity activity = open("5");
        for (String channel : new String[] {"cu_sfdx", "cuhj"}) {
            PayParams paid = new PayParams(app);
            paid.setOrderId("earlier-" + channel);
            paid.setChannel(channel);
            paid.setPrice("20");
            paid.setStatus("5");
            OrderDataStore.getInstance(app).saveOrder(paid);
        }
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        tap(activity, "btnPaymentByLiantong");
        idleUntil(() -> sms.getLastSentTextMessageParams() != null);
        assertNull(sms.getLastSentTextMessageParams());
    }

    private List<DKOrderInfoData> listenForFailures() {
        final List<DKOrderInfoData> failed = new ArrayList<DKOrderInfoData>();
        DKPlatform.getInstance().setPaymentResultListener(new DKPaymentResultListener() {
            public void onPaymentSuccess(DKOrderInfoData order) {
            }

            public void onPaymentFailed(DKOrderInfoData order, int errorCode, String message) {
                failed.add(order);
            }

            public void onPaymentCenterClosed(String propsId) {
            }
        });
        return failed;
    }

    @Test
    public void cardRechargeBeingCheckedIsPolledUntilBillingRefusesIt() throws Exception {
        final List<DKOrderInfoData> failed = listenForFailures();
        YeePaymentCenterActivity activity = Robolectric.buildActivity(YeePaymentCenterActivity.class,
                new Intent(app, YeePaymentCenterActivity.class).putExtra("good", new GamePropsInfo("p1", "5", "金币", "")))
                .setup().get();
        ((EditText) activity.findViewById(ResourceUtil.getId(activity, "etCardNumber"))).setText("12345678901234567");
        ((EditText) activity.findViewById(ResourceUtil.getId(activity, "etCardPassword"))).setText("123456789012345678");
        activity.yeepay_rechargeAction(null);
        // the card is being checked: the order is polled until billing refuses it
        for (int i = 0; i < 3 && failed.isEmpty(); i++) {
            idleUntil(() -> !failed.isEmpty());
        }
        assertEquals(DKOrderStatus.DK_ORDER_STATUS_FAIL, failed.get(0).getDkOrderStatus());
        assertEquals(2, Single003Routes.orderStatus(failed.get(0).getDkOrderId()));
    }

    /** A Unicom SIM, and the pay channels of the price fetched from the server. */
    private void onUnicomSimWithChannelsFor(String price) throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        DKSingleSDKSettings.PHONE_MNC = "cu";
        PreferenceStore.getInstance(app).remove("refresh_paychannel_amount");
        PayChannelTask.getInstance().init(app);
        idleUntil(() -> ChannelAmountStore.getInstance(app).listByKey(price).size() > 0);
    }
}
