// Stand-in for the Weibo SDK's access token (com.weibo.sdk.android): the token and when it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class AccessToken {
    private final String token;
    private long expiresTime;

    /** expiresIn: the seconds the token stays valid, as the sign-in page gives them. */
    public AccessToken(String token, String expiresIn) {
        this.token = token;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
