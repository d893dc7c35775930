/*
 * Mutable holder for a login's token, display name and extra string. It does no validation, and
 * every field starts as null until its setter is called.
 */
package com.baidu.bdgame.sdk.core;

public class LoginSession {
    private String token;

    private String displayName;

    private String extra = null;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
