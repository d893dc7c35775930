// Stand-in for the ipaynow WeChat pay plug-in (com.ipaynow): the project only sets it up and tears
// it down with its activity, so it keeps the activity and does nothing else.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

public class WechatPayPlugin {
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();
    private Activity activity;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void onActivityDestroy() {
        activity = null;
    }
}
