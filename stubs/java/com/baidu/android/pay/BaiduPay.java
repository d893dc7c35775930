// Stand-in for the wallet pay SDK (com.baidu.android.pay), a billing service that is not rebuilt:
// every payment answers unpaid (state 2, failed) on the main thread, in the result text that the
// callers read ("statecode={N};order_no=..."). Only a test may set another state.
package com.baidu.android.pay;

import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaiduPay {
    private static final BaiduPay INSTANCE = new BaiduPay();
    private static int stateCode = 2;

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    /** Tests only: the state that the next payments answer (0 paid, 1 submitted, 2 failed, 4 cancelled). */
    public static void setResultForTests(int code) {
        stateCode = code;
    }

    public void init(Context context, Map<String, String> params, InitCallBack callback) {
        callback.onComplete(true);
    }

    public void setOrientation(Context context, int orientation) {
    }

    public void doPay(Context context, String orderInfo, final PayCallBack callback, Map<String, String> params) {
        final int code = stateCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code, "statecode={" + code + "};order_no=");
            }
        });
    }
}
