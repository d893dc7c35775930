package com.bridetra.platform.single.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.payment.ChannelInfo;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Payments are counted per day and channel, and summed per day for each SIM and each device. */
@RunWith(SdkTestRunner.class)
public class PaymentDatabaseTest {

    @Test
    public void countsAreKeptPerDaySimAndDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("sim-1");
        AppConfig.getConfig().setContext(app);
        DKSingleSDKSettings.PHONE_MNC = "cm";
        PaymentDatabase db = PaymentDatabase.getInstance(app);

        db.recordPayNumber("20240101", "cm", "hfb");
        db.recordPayNumber("20240101", "cm", "hfb");
        db.recordPayNumber("20240102", "cm", "hfb");
        assertEquals(2, db.getPayNumber("20240101", "cm", "hfb"));
        assertEquals(1, db.getTotalPayNumber("20240102", "cm"));

        db.recordPayMoneyBySim("20240101", "hfb", "2", false);
        db.recordPayMoneyBySim("20240101", "hfb", "3.5", false);
        assertEquals(5.5, db.getPayMoneyBySim("20240101", "cm", "hfb", "sim-1"), 0);
        assertEquals(0, db.getPayMoneyBySim("20240101", "cm", "hfb", "sim-2"), 0);

        String udid = DeviceIdUtil.getUdid(app);
        db.recordPayMoneyByUdid("20240101", "cm", "4", false);
        db.recordPayMoneyByUdid("20240101", "cm", "6", false);
        assertEquals(10, db.getPayMoneyByUdid("20240101", "cm", udid), 0);
        db.recordPayMoneyByUdid("20240101", "cm", "1", true);
        assertEquals(1, db.getPayMoneyByUdid("20240101", "cm", udid), 0);
    }

    @Test
    public void anOrderThatFailsToSaveLeavesTheDatabaseUsable() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getConfig().setContext(app);
        PaymentDatabase db = PaymentDatabase.getInstance(app);
        ChannelInfo order = new ChannelInfo("{}");
        order.orderId = "pending-1";
        db.insertOrderRecord(order); // a row without status, whose lookup throws while saving
        ArrayList<ContentValues> orders = new ArrayList<ContentValues>();
        orders.add(new ContentValues());
        orders.get(0).put("orderid", "pending-1");
        db.saveOrderValues(orders);

        db.recordPayNumber("20240301", "cm", "hfb");
        assertEquals(1, db.getPayNumber("20240301", "cm", "hfb"));
    }

    /** An order recorded and then paid today counts among today's orders. */
    @Test
    public void todaysOrdersCountAnOrderRecordedAndPaidToday() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getConfig().setContext(app);
        PaymentDatabase db = PaymentDatabase.getInstance(app);
        int before = db.getTodayOrderCount();
        ChannelInfo order = new ChannelInfo("{}");
        order.orderId = "paid-1";
        order.channel = "hfb";
        db.insertOrderRecord(order);
        db.updateOrderStatus("paid-1", "3");
        assertEquals(before + 1, db.getTodayOrderCount());
    }
}
