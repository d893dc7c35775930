package com.baidu.bdgame.sdk.core;

import android.text.TextUtils;

/**
 * Account names as typed: trimmed, and mail addresses recognised.
 */
final class AccountFormat {

    private AccountFormat() {
    }

    static String normalize(String account) {
        return account == null ? "" : account.trim();
    }

    static String format(String account) {
        return normalize(account);
    }

    static boolean isEmail(String account) {
        return !TextUtils.isEmpty(account) && account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The web mail of a mail address's domain, or null for a name that is no mail address. */
    static String getMailLoginUrl(String mail) {
        if (!isEmail(mail)) {
            return null;
        }
        return "http://mail." + mail.substring(mail.indexOf('@') + 1);
    }
}
