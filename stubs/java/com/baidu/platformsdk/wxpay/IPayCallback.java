// Stand-in for the WeChat pay plug-in SDK's (com.baidu.platformsdk.wxpay) callback: 0 is success.
package com.baidu.platformsdk.wxpay;

public interface IPayCallback {
    void onCallback(int result, String desc);
}
