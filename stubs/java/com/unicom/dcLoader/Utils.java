// Stand-in for the Unicom store pay SDK's loader (com.unicom.dcLoader), a billing service that is
// not rebuilt: every payment answers unpaid (flag 2, failed) on the main thread. Only a test may set
// another flag.
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
    private static final Utils INSTANCE = new Utils();
    private static int resultFlag = 2;

    public static Utils getInstances() {
        return INSTANCE;
    }

    /** Tests only: the flag that the next payments answer (1 paid, 2 failed, 3 cancelled). */
    public static void setResultForTests(int flag) {
        resultFlag = flag;
    }

    public void initPayContext(Activity activity, UnipayPayResultListener listener) {
    }

    public void pay(Context context, String payCode, UnipayPayResultListener listener) {
        answer(payCode, listener);
    }

    /** The long form, which the project reaches by reflection. */
    public void pay(Context context, String appId, String cpCode, String cpId, String appName, String company,
            String payCode, String productName, String price, String extension, UnipayPayResultListener listener) {
        answer(payCode, listener);
    }

    private void answer(final String payCode, final UnipayPayResultListener listener) {
        final int flag = resultFlag;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.PayResult(payCode, flag, 0, flag == 1 ? "支付成功" : "未支付");
            }
        });
    }

    /** The payment result, which the SDK hands to PayResult. */
    public interface UnipayPayResultListener {
        void PayResult(String result, int flag, int payId, String msg);
    }
}
