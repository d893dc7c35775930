/*
 * Parcelable snapshot of a logged-in user: account type, uid, guest and third-party flags, OAuth
 * token and uid, display name, BDUSS and account name. UserType travels as a fixed int code from 0
 * to 3 set per constant, not its ordinal, and the reader maps any unknown code to Unknown.
 * Booleans travel as 1 or 0, and every string is written and read in one fixed order that both
 * sides must keep in step.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class BDPlatformUser implements Parcelable {

    public enum UserType {
        Unknown, Baidu, Bridetra, _91
    }

    /**
     * Must be set before writeToParcel, because switching on a null enum throws
     * NullPointerException.
     */
    private UserType userType;

    private String uid;

    private boolean guest;

    private String baiduOAuthAccessToken;

    private String displayName;

    private boolean thirdPartyUser;

    private String baiduOAuthUid;

    private String baiduBDUSS;

    private String baiduAccountName;

    public String getBaiduBDUSS() {
        // Only getter that replaces null, returning an empty string so callers never see null
        // here.
        return this.baiduBDUSS == null ? "" : this.baiduBDUSS;
    }

    public void setBaiduBDUSS(String baiduBDUSS) {
        this.baiduBDUSS = baiduBDUSS;
    }

    /**
     * 获取百度账号名称
     */
    public String getBaiduAccountName() {
        return baiduAccountName;
    }

    public void setBaiduAccountName(String baiduAccountName) {
        this.baiduAccountName = baiduAccountName;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBaiduOAuthAccessToken() {
        return baiduOAuthAccessToken;
    }

    public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
        this.baiduOAuthAccessToken = baiduOAuthAccessToken;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isThirdPartyUser() {
        return thirdPartyUser;
    }

    public void setThirdPartyUser(boolean thirdPartyUser) {
        this.thirdPartyUser = thirdPartyUser;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBaiduOAuthUid() {
        return this.baiduOAuthUid;
    }

    public void setBaiduOAuthUid(String baiduOAuthUid) {
        this.baiduOAuthUid = baiduOAuthUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Starts at 0, so a UserType constant with no case below is written as 0 and reads back as
        // Unknown.
        int code = 0;
        // Each constant has an explicit code, so reordering the enum does not change the parcel
        // format.
        switch (userType) {
            case Unknown:
                code = 0;
                break;
            case Baidu:
                code = 1;
                break;
            case Bridetra:
                code = 2;
                break;
            case _91:
                code = 3;
                break;
        }
        // Type code goes first because createFromParcel reads it first.
        dest.writeInt(code);
        dest.writeString(uid);
        dest.writeInt(guest ? 1 : 0);
        dest.writeString(baiduOAuthAccessToken);
        dest.writeString(displayName);
        dest.writeInt(thirdPartyUser ? 1 : 0);
        dest.writeString(baiduOAuthUid);
        dest.writeString(baiduBDUSS);
        dest.writeString(baiduAccountName);
    }

    public static final Parcelable.Creator<BDPlatformUser> CREATOR =
            new Parcelable.Creator<BDPlatformUser>() {

                @Override
                public BDPlatformUser createFromParcel(Parcel in) {
                    BDPlatformUser user = new BDPlatformUser();
                    // Example: a code of 7 hits default and yields Unknown instead of failing.
                    switch (in.readInt()) {
                        case 0:
                            user.setUserType(UserType.Unknown);
                            break;
                        case 1:
                            user.setUserType(UserType.Baidu);
                            break;
                        case 2:
                            user.setUserType(UserType.Bridetra);
                            break;
                        case 3:
                            user.setUserType(UserType._91);
                            break;
                        default:
                            user.setUserType(UserType.Unknown);
                            break;
                    }
                    // Strings and flags are read in the same sequence writeToParcel used; changing
                    // one side alone shifts every later field.
                    user.setUid(in.readString());
                    // Any value other than 1 reads as false.
                    user.setGuest(in.readInt() == 1);
                    user.setBaiduOAuthAccessToken(in.readString());
                    user.setDisplayName(in.readString());
                    user.setThirdPartyUser(in.readInt() == 1);
                    user.setBaiduOAuthUid(in.readString());
                    user.setBaiduBDUSS(in.readString());
                    user.setBaiduAccountName(in.readString());
                    return user;
                }

                @Override
                public BDPlatformUser[] newArray(int size) {
                    return new BDPlatformUser[size];
                }
            };
}
