// Stand-in for China Mobile's MM billing SDK (mm.purchasesdk), a billing service that is not
// rebuilt: init answers INIT_OK when it was given the game's MM app id and key (else INIT_FAIL), and
// every order answers unpaid (ORDER_FAIL), each on the main thread. Only a test may set another code.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
    private static final Purchase INSTANCE = new Purchase();
    private static int resultCode = PurchaseCode.ORDER_FAIL;
    private String appId;
    private String appKey;

    public static Purchase getInstance() {
        return INSTANCE;
    }

    /** Tests only: the code that the next orders answer (PurchaseCode.ORDER_OK paid). */
    public static void setResultForTests(int code) {
        resultCode = code;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener) {
        final int code = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty()
                ? PurchaseCode.INIT_OK : PurchaseCode.INIT_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(code);
            }
        });
    }

    public void order(Context context, final String payCode, final OnPurchaseListener listener) {
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> info = new HashMap<String, String>();
                info.put(OnPurchaseListener.PAYCODE, payCode);
                listener.onBillingFinish(code, info);
            }
        });
    }
}
