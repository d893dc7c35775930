/*
 * Builds auto-login credentials from stored preferences. It returns null if the SIM has changed or
 * if the stored user name or sign is empty.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

public class AutoLoginHelper {

    //若SIM卡有变化，则不返回自动登录的用户名以及签名
    public static AutoLoginInfo getAutoLoginInfo(Context context) {
        String simNum = DeviceInfo.getSimSubscriberId(context);
        String configSimNum = AccountPreferences.getSimNumber(context);

        // A SIM change counts only when both ids are non-null; if either is missing, this check
        // passes and the stored credentials are used.
        if (null != simNum && null != configSimNum && !simNum.equals(configSimNum)) {
            return null;
        }

        String userName = AccountPreferences.getUserName(context);
        String AutoLoginSign = AccountPreferences.getAutoLoginSign(context);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(AutoLoginSign)) {
            return null;
        }

        AutoLoginInfo autoLoginInfo = new AutoLoginInfo();
        autoLoginInfo.setUserName(userName);
        autoLoginInfo.setAutoLoginSign(AutoLoginSign);
        return autoLoginInfo;
    }

}
