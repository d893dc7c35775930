// Stand-in for the wallet pay SDK's (com.baidu.android.pay) payment callback.
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int result, String msg);

    boolean isHideLoadingDialog();

    boolean isPreCashier();
}
