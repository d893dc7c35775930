// Stand-in for the MM billing SDK's result codes (see Purchase): the ones this stand-in answers.
package mm.purchasesdk;

public class PurchaseCode {
    public static final int INIT_OK = 100;
    public static final int INIT_FAIL = 101;
    public static final int ORDER_OK = 102;
    public static final int ORDER_FAIL = 103;
}
