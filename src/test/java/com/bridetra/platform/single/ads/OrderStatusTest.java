package com.bridetra.platform.single.ads;

import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single007Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 007's order jobs through the facade: one order's status, and the recheck of unfinished orders. */
@RunWith(SdkTestRunner.class)
public class OrderStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<String>();
    private final IDKSDKCallBack callback = new IDKSDKCallBack() {
        public void onResponse(String s) {
            answers.add(s);
        }
    };

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        DKPlatform.getInstance().setApplicationContext(app);
    }

    @After
    public void tearDown() {
        Single007Routes.setOrderStatusForTests(1);
    }

    @Test
    public void anOrdersStatusComesFromTheServer() throws Exception {
        DKPlatform.getInstance().invokeQueryDKOrderStatus(app, "o-007-1", 0, callback);
        idleUntil(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(4000, answer.getInt("code"));
        assertEquals("1", answer.getString("status"));
    }

    /** An unfinished order that the server now reports paid is told to the game (2010) and kept paid. */
    @Test
    public void theRecheckReportsAnOrderPaidSince() throws Exception {
        PayOrder order = new PayOrder(app);
        order.orderId = "o-007-2";
        order.payChannel = "alipay";
        order.price = "6";
        order.productId = "p1";
        order.status = "1";
        OrderDbManager.getInstance(app).insertOrder(order);
        Single007Routes.setOrderStatusForTests(3);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DKPlatform.getInstance().init(game, false, DKPlatformSettings.SdkMode.SDK_DKACCOUNT_UI, null, null, null,
                answer -> { });

        DKPlatform.getInstance().invokeSupplementDKOrderStatus(app, callback);
        idleUntil(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(2010, answer.getInt("code"));
        assertEquals("o-007-2", answer.getString("orderid"));
        assertEquals(0, OrderDbManager.getInstance(app).getUnfinishedOrders().size());
    }

    /** A device's day total of a channel keeps the cents of every payment added to it. */
    @Test
    public void theDeviceDayTotalKeepsItsCents() {
        OrderDbManager db = OrderDbManager.getInstance(app);
        db.recordUdidDayPayMoney("20240101", "cm", "alipay", "0.5", false);
        db.recordUdidDayPayMoney("20240101", "cm", "alipay", "0.5", false);
        assertEquals(1.0, db.getUdidDayPayMoney("20240101", "cm", "alipay", DeviceIdUtil.getDeviceId(app)), 0);
    }
}
