// Stand-in for the MM billing SDK's listener (see Purchase): the answers of init and of an order.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    String PAYCODE = "Paycode";

    default void onInitFinish(int code) {
    }

    default void onBillingFinish(int code, HashMap<String, String> info) {
    }
}
