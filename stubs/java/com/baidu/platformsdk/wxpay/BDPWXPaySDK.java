// Stand-in for the WeChat pay plug-in SDK (com.baidu.platformsdk.wxpay), a billing service that is
// not rebuilt. The plug-in's version is that of its app when installed (else 0); installing it is
// not done here and answers a failure; every payment answers unpaid (2, failed) on the main thread.
// Only a test may set another answer.
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class BDPWXPaySDK {
    private static int payResult = 2;

    /** Tests only: the result that the next payments answer (0 paid, 2 failed, 3 cancelled). */
    public static void setResultForTests(int result) {
        payResult = result;
    }

    public static PlugInVersion getBDPWXPayVersion(Activity activity) {
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo("com.baidu.platformsdk.wxpay", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new PlugInVersion(version);
    }

    public static void updateApp(Activity activity, int version, String url, IPayCallback callback) {
        answer(callback, 1, "插件安装不可用");
    }

    public static void pay(Activity activity, String payInfo, IPayCallback callback) {
        answer(callback, payResult, payResult == 0 ? "支付成功" : "未支付");
    }

    private static void answer(final IPayCallback callback, final int result, final String desc) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(result, desc);
            }
        });
    }

    public static class PlugInVersion {
        private final int version;

        PlugInVersion(int version) {
            this.version = version;
        }

        public int getWeiXinPlugInVersion() {
            return version;
        }
    }
}
