package com.baidu.bdgame.sdk.core;

import android.content.Context;

/**
 * Whether the device can send the SMS that quick registration needs.
 */
final class AccountUtils {

    private AccountUtils() {
    }

    static boolean canSendSms(Context context) {
        return DeviceInfo.isSimReady(context);
    }
}
