// Stand-in for the wallet pay SDK's (com.baidu.android.pay) init callback.
package com.baidu.android.pay;

public interface InitCallBack {
    void onComplete(boolean result);
}
