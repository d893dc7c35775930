package com.bridetra.platform.single.pay.wostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single010Routes;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cashier's YBK confirm (ET_CM_YBK_VIEW) runs YbkPay with the game's YBK data. */
@RunWith(SdkTestRunner.class)
public class YbkPayTest {
    private final String[] result = new String[1];

    private PayOrder confirm(DKCMYBKData ybkData) throws Exception {
        PlatformServer.start();
        PlatformApiImpl.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKContainerActivity.class);
        SdkInitManager.getInstance().getConnector().handleIntent(RuntimeEnvironment.getApplication(), intent,
                new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String response) {
                        result[0] = response;
                    }
                });
        DKContainerActivity activity = Robolectric.buildActivity(DKContainerActivity.class, intent).setup().get();
        PayOrder order = new PayOrder(activity);
        order.productId = "1001";
        order.price = "2.00";
        order.payChannel = "ybkcm";
        ChannelViewData channel = new ChannelViewData();
        channel.setViewType(ViewType.VT_PayYBKView);
        channel.setYbkData(ybkData);
        OrderData data = new OrderData();
        data.setOrder(order);
        data.setChannelView(channel);
        activity.onUICommand(ViewType.VT_PayYBKView, EventType.ET_CM_YBK_VIEW, data, 114);
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    @Test
    public void theOrderIsReportedToTheServer() throws Exception {
        PayOrder order = confirm(new DKCMYBKData("key", "30000001"));
        JSONObject made = null;
        for (int i = 0; i < 100 && made == null; i++) {
            Thread.sleep(50);
            made = Single010Routes.order(order.orderId);
        }
        assertNotNull(made);
        assertEquals("ybkcm", made.getString("paychannel"));
        assertEquals("0", made.getString("paystatus"));
        assertNull(result[0]);
    }

    @Test
    public void withoutYbkDataItFails3011() throws Exception {
        confirm(null);
        assertEquals(3011, new JSONObject(result[0]).getInt("function_code"));
        assertTrue(ShadowToast.showedToast("融合计费支付参数错误"));
    }
}
