package com.bridetra.platform.single.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The pay SMS's delivery report is sent to the server once per order; failed sends are kept. */
@RunWith(SdkTestRunner.class)
public class SMSReceiversTest {

    /**
     * The application is shared by the receivers and the test, so broadcasts sent through it reach
     * the receiver classes set on each intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void delivered(String orderId, String status) {
        app.sendBroadcast(new Intent("com.bridetra.sms.delivery").setClass(app, SMSSendReceiver.class).putExtra("orderid", orderId)
                .putExtra("price", "2").putExtra("item", "p1").putExtra("desc", "金币")
                .putExtra("channel", "cm_sms").putExtra("status", status));
        // Broadcasts run on the main looper, so it is idled to finish the receiver before the maps
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliveryOfAnUnsettledOrderIsReported() {
        delivered("o-sent", "1");
        assertEquals(Boolean.TRUE, AppConfig.reportedOrders.get("o-sent"));
        // Status "3" is a paid order, so its delivery is not reported and no key is added.
        delivered("o-paid", "3");
        assertFalse(AppConfig.reportedOrders.containsKey("o-paid"));
    }

    @Test
    public void sendFailureIsKept() {
        // The initial result code of an ordered broadcast is what the receiver reads as the send
        // result, and RESULT_CANCELED counts as a failed send.
        app.sendOrderedBroadcast(new Intent("com.bridetra.sms.send").setClass(app, SMSDeliveryReceiver.class).putExtra("orderid", "o-failed"), null, null, null,
                Activity.RESULT_CANCELED, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, AppConfig.failedDeliveries.get("o-failed"));
    }
}
