// Stand-in for the Unicom Wo SMS pay SDK (com.unicom.wounipaysms), a billing service that is not
// rebuilt: every payment answers unpaid (requestFailed) on the main thread. Only a test may let it
// answer paid.
package com.unicom.wounipaysms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unicom.wounipaysms.delegate.RequestDelegate;

public class WoUniPay {
    private static final WoUniPay INSTANCE = new WoUniPay();
    private static boolean paid = false;

    public static WoUniPay getInstance(Context context) {
        return INSTANCE;
    }

    /** Tests only: whether the next payments answer paid. */
    public static void setResultForTests(boolean paidResult) {
        paid = paidResult;
    }

    public void payAsDuanDai(final Bundle order, final RequestDelegate delegate) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer) {
                    delegate.requestSuccessed(order.getString("cpOrderId"));
                } else {
                    delegate.requestFailed(1, "未支付");
                }
            }
        });
    }
}
