package com.bridetra.platform.single.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cashier's Wo store confirm (ET_GOCPWoShopView) runs WoStorePayChannel through the Unicom SDK's stand-in. */
@RunWith(SdkTestRunner.class)
public class WoStorePayChannelTest {
    /**
     * Holds the last answer the connector's callback gave; it stays null when no answer came.
     */
    private final String[] result = new String[1];

    /**
     * The app context is set and the intent goes to the connector with the callback before the
     * activity is built from that intent.
     */
    private DKContainerActivity cashier() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKContainerActivity.class);
        PlatformApiImpl.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        SdkInitManager.getInstance().getConnector().handleIntent(RuntimeEnvironment.getApplication(), intent,
                new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String response) {
                        result[0] = response;
                    }
                });
        return Robolectric.buildActivity(DKContainerActivity.class, intent).setup().get();
    }

    private void confirm(DKContainerActivity activity) throws Exception {
        PayOrder order = new PayOrder(activity);
        order.productId = "1001";
        order.price = "2.00";
        order.description = "金币";
        ChannelViewData channel = new ChannelViewData();
        channel.setViewType(ViewType.VT_PayCPWoShopView);
        // "wo_storecp" is the channel that the answer reports back as order_pay_channel.
        channel.setChannelData(new SmsAmountsItem("2", "WO0001", "", "wo_storecp"));
        OrderData data = new OrderData();
        data.setOrder(order);
        data.setChannelView(channel);
        // ET_GOCPWoShopView on the Wo store view starts the payment; 105 is passed as given.
        activity.onUICommand(ViewType.VT_PayCPWoShopView, EventType.ET_GOCPWoShopView, data, 105);
        // Idling the main looper runs what the pay flow posted there before the asserts read
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidWoStoreOrderReports3011() throws Exception {
        PlatformServer.start();
        confirm(cashier());
        JSONObject json = new JSONObject(result[0]);
        assertEquals(3011, json.getInt("function_code"));
        assertEquals("wo_storecp", json.getString("order_pay_channel"));
        assertEquals("1001", json.getString("order_product_id"));
        // The order id is checked only by its length of 34 characters.
        assertEquals(34, json.getString("order_id").length());
    }

    @Test
    public void aPaidOneReports3010AndCountsOnceTowardTheDayLimit() throws Exception {
        PlatformServer.start();
        // The operator "cu", a result of 1 from Utils and a found phone together make this run
        // pay.
        DKSingleSDKSettings.PHONE_MNC = "cu";
        Utils.setResultForTests(1);
        PlatformApiImpl.getInstance().setPhoneFound(true);
        try {
            confirm(cashier());
        } finally {
            // Reset in finally so later tests see the unpaid result 2 and no phone, even if
            // confirm throws.
            Utils.setResultForTests(2);
            PlatformApiImpl.getInstance().setPhoneFound(false);
        }
        JSONObject json = new JSONObject(result[0]);
        assertEquals(3010, json.getInt("function_code"));
        assertEquals("DK_ORDER_STATUS_SUCCESS", json.getString("order_status"));
        // The amount is summed by today's date, channel and operator. 2.0 is the order's price
        // counted once; a double count would read 4.0.
        assertEquals(2.0, BillingStats.getInstance(RuntimeEnvironment.getApplication())
                .queryAmount(DateUtils.currentDate(), "", "wo_storecp", "cu"), 0.001);
    }

    @Test
    public void fromTheCashierDeskItAsksOnceForAnotherChannel() throws Exception {
        PlatformServer.start();
        DKContainerActivity activity = cashier();
        // With need_cashier_desk_show set, a failure returns to the cashier instead of answering
        // the game. The game hears nothing, the flag is cleared so this happens once, and a toast
        // asks for another method.
        activity.getIntent().putExtra("need_cashier_desk_show", true);
        activity.showView(ViewType.VT_AccountForgetPwd, null); // any shown view, to go back from
        confirm(activity);
        assertNull(result[0]);
        assertFalse(activity.getIntent().getBooleanExtra("need_cashier_desk_show", true));
        assertEquals("支付未成功，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
    }
}
