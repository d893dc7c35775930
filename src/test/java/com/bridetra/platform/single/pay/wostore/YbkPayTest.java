package com.bridetra.platform.single.pay.wostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single010Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cashier's YBK confirm (ET_CM_YBK_VIEW) runs YbkPay with the game's YBK data through the YBK SDK. */
@RunWith(SdkTestRunner.class)
public class YbkPayTest {
    /**
     * Holds the last answer given to the game; it is cleared in the test before paying.
     */
    private final String[] result = new String[1];

    /**
     * Sends the YBK confirm straight to a built container activity, skipping the cashier's channel
     * list. The pay channel is set to ybkcm here.
     */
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
        // ET_CM_YBK_VIEW on the YBK view starts YbkPay; 114 is passed as given.
        activity.onUICommand(ViewType.VT_PayYBKView, EventType.ET_CM_YBK_VIEW, data, 114);
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    /** A China Mobile SIM and the game's YBK data: the cashier offers YBK, its SDK answers unpaid: 3011. */
    @Test
    public void aChinaMobileSimPaysThroughTheYbkSdk() throws Exception {
        PlatformServer.start();
        // Game info is cleared so the wait below passes only once init has fetched it again.
        PlatformApiImpl.getInstance().setGameInfo(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SIM operator is set before init so that start-up reads it.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, r -> result[0] = r);
        waitFor(() -> result[0] != null && PlatformApiImpl.getInstance().getGameInfo() != null);
        // Init's own answer is dropped so the wait after paying sees only the pay answer.
        result[0] = null;
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "2", "gold", ""),
                null, null, null, new DKCMYBKData("key", "30000001"), null, r -> result[0] = r);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Picks the channel with id pay1, then confirms.
        cashier.findViewById(ResourceUtil.getId(cashier, "pay1")).performClick();
        cashier.findViewById(ResourceUtil.getId(cashier, "dkBtnConfirmPay")).performClick();
        waitFor(() -> result[0] != null);
        JSONObject answer = new JSONObject(result[0]);
        assertEquals(3011, answer.getInt("function_code"));
        // The server may record the order after the game's answer, so this waits again before
        // reading paystatus "0".
        waitFor(() -> Single010Routes.order(answer.getString("order_id")) != null);
        assertEquals("ybkcm", Single010Routes.order(answer.getString("order_id")).getString("paychannel"));
        assertEquals("0", Single010Routes.order(answer.getString("order_id")).getString("paystatus"));
        assertTrue(cashier.isFinishing());
    }

    /** Runs the main looper with the clock until the condition holds (or 15 s pass). */
    private void waitFor(Callable<Boolean> done) throws Exception {
        // 300 turns, each moving the looper clock 50 ms, make 15 s of clock time. The 20 ms sleep
        // lets background threads run.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void withoutYbkDataItFails3011() throws Exception {
        // With no YBK data the pay fails at once with 3011 and a parameter toast.
        confirm(null);
        assertEquals(3011, new JSONObject(result[0]).getInt("function_code"));
        assertTrue(ShadowToast.showedToast("融合计费支付参数错误"));
    }
}
