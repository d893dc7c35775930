/*
 * Carries a login result for the game: access token, username, account type and an optional
 * AlertInfo, and can be written to a Parcel.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏登录需要用到的登录帐户和提示信息
 *
 */
public class LoginInfo implements Parcelable {

    /**
     * 登录成功后的Token
     */
    private String accessToken;
    /**
     * 登录成功后的账户
     */
    private String username;
    /**
     * 登录帐号类型
     */
    private int accountType;
    
    /**
     * Title and body of the server's alert message, filled by the login and bind requests.
     */
    private AlertInfo alert;

    public LoginInfo() {
        super();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountTypeT) {
        this.accountType = accountTypeT;
    }

    public AlertInfo getAlert() {
        return alert;
    }

    public void setAlert(AlertInfo alert) {
        this.alert = alert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is token, username, type, alert. createFromParcel must read in the same order.
        dest.writeString(accessToken);
        dest.writeString(username);
        dest.writeInt(accountType);
        dest.writeParcelable(alert, flags);
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {

        @Override
        public LoginInfo createFromParcel(Parcel source) {
            LoginInfo user = new LoginInfo();
            user.setAccessToken(source.readString());
            user.setUsername(source.readString());
            user.setAccountType(source.readInt());
            // AlertInfo's class loader is used to find its CREATOR. A null alert written earlier
            // reads back as null.
            user.setAlert((AlertInfo)source.readParcelable(AlertInfo.class.getClassLoader()));
            return user;
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
