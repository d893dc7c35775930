// Stand-in for the ipaynow WeChat pay plug-in (com.ipaynow): the project only sets it up and tears
// it down with its activity, and pays through it nowhere, so both do nothing.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

public class WechatPayPlugin {
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public void onActivityDestroy() {
    }
}
