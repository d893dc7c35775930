// Stand-in for the YBK billing SDK, a billing service that is not rebuilt: a payment request
// without its app key or product answers PARAM_ERROR, every other one answers unpaid (FAILED),
// each with the request's order number on the main thread. Only a test may set another code.
package com.ybk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class YbkSdk {
    public static final int PAID = 0;
    public static final int FAILED = 1;
    public static final int PARAM_ERROR = 2;

    private static int resultCode = FAILED;

    /** Tests only: the code that the next payments answer (PAID paid). */
    public static void setResultForTests(int code) {
        resultCode = code;
    }

    public static void pay(Activity activity, Map<String, Object> request, final PayListener listener) {
        final int code = request.get("appKey") == null || request.get("productId") == null ? PARAM_ERROR : resultCode;
        final String orderNo = String.valueOf(request.get("customorderno"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, orderNo);
            }
        });
    }

    /** The payment's answer: its code and the order number of the request. */
    public interface PayListener {
        void onResult(int code, String orderNo);
    }
}
