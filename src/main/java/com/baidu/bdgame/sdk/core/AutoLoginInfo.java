/*
 * A mutable holder pairing a user name with its auto-login sign. Both fields start null and are
 * not validated.
 */
package com.baidu.bdgame.sdk.core;

public class AutoLoginInfo {
    private String userName;
    private String autoLoginSign;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public void setAutoLoginSign(String autoLoginSign) {
        this.autoLoginSign = autoLoginSign;
    }
}
