/*
 * Holds a login token and an auto-login flag; each setter stores its argument unchanged, and unset
 * fields stay null and false.
 */
package com.bridetra.platform.single.account;

public class LoginInfo {
    private String token;
    private boolean autoLogin;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogIn) {
        this.autoLogin = autoLogIn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
