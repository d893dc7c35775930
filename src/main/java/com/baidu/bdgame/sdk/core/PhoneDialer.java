package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Mobile numbers (11 digits starting with 1): recognised, shown grouped or masked, and dialled.
 */
final class PhoneDialer {

    private PhoneDialer() {
    }

    static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && text.matches("1\\d{10}");
    }

    /** 13812345678 shows as 138 1234 5678. */
    static String formatPhoneNumber(String phone) {
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    static String formatNumber(String phone) {
        return formatPhoneNumber(phone);
    }

    /** 13812345678 shows as 138****5678. */
    static String maskPhoneNumber(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Opens the dialer with the number; false when nothing can dial. */
    static boolean dial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
