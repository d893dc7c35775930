// Stand-in for China Mobile's game billing SDK (cn.cmgame), a billing service that is not rebuilt:
// every billing answers unpaid (2, failed) on the main thread. Only a test may set another code.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GameInterface {
    private static int resultCode = 2;

    /** Tests only: the code that the next billings answer (1 paid, 2 failed, 3 cancelled). */
    public static void setResultForTests(int code) {
        resultCode = code;
    }

    public static void initializeApp(Activity activity) {
    }

    public static void initializeApp(Activity activity, String cpOrderId, String extra) {
    }

    public static void initializeApp(Activity activity, String gameName, String cpName, String tel,
            String cpOrderId, String extra) {
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
            String cpParam, IPayCallback callback) {
        answer(billingIndex, callback);
    }

    public static void doBilling(Activity activity, int sdkType, int propsType, String billingIndex,
            String cpParam, IPayCallback callback) {
        answer(billingIndex, callback);
    }

    private static void answer(final String billingIndex, final IPayCallback callback) {
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, billingIndex, null);
            }
        });
    }

    /** The billing result, which the SDK hands to onResult. */
    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }
}
