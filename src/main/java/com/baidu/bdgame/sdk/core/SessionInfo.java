/*
 * Parcelable snapshot of a signed-in user: ids, names and an account type. Since the constructor
 * is private, instances come only from fromAccount, which reads a UserAccount and its session, or
 * from CREATOR when unparcelled. Screens receive it through a Bundle and use the type predicates
 * and resolveDisplayName.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SessionInfo implements Parcelable {

    private String userId;
    private String accountName;
    private String displayName;
    /**
     * Values 0, 1 and 2 are the three types the is...Account predicates test; any other value
     * matches none of them.
     */
    private int type;

    private SessionInfo() {
    }

    public static SessionInfo fromAccount(UserAccount account) {
        SessionInfo info = new SessionInfo();
        info.setUserId(account.getAccountName());
        info.setAccountName(account.getUserName());
        info.setType(account.getSession().getType());
        info.setDisplayName(account.getThirdPartyToken());
        return info;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isBaiduAccount() {
        return type == 0;
    }
    public boolean isSocialAccount() {
        return type == 2;
    }
    public boolean isDkAccount() {
        return type == 1;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Takes the first non-empty of displayName, accountName and userId, or '' if all are empty. A
     * value that PhoneDialer recognises as a phone number is reformatted.
     */
    public String resolveDisplayName() {
        String displayName = "";
        if (!TextUtils.isEmpty(this.displayName)) {
            displayName = this.displayName;
        } else if (!TextUtils.isEmpty(accountName)) {
            displayName = accountName;
        } else if (!TextUtils.isEmpty(userId)) {
            displayName = userId;
        }

        if (PhoneDialer.isPhoneNumber(displayName)) {
            displayName = PhoneDialer.formatPhoneNumber(displayName);
        }

        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly: userId, accountName, type,
        // displayName.
        dest.writeString(userId);
        dest.writeString(accountName);
        dest.writeInt(type);
        dest.writeString(displayName);
    }

    public static final Parcelable.Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }

        @Override
        public SessionInfo createFromParcel(Parcel parcel) {
            SessionInfo info = new SessionInfo();
            info.userId = parcel.readString();
            info.accountName = parcel.readString();
            info.type = parcel.readInt();
            info.displayName = parcel.readString();
            return info;
        }
    };

}
