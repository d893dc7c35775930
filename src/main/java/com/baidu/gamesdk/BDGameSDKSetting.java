/*
 * Parcelable settings that carry app id, app key, domain and orientation into BDGameSDK.init. Both
 * enums are written as ints: 0 for DEBUG or PORTRAIT and 1 for anything else, including null. The
 * reader maps 0 back and any other value to RELEASE or LANDSCAPE, so a null field comes back as
 * that default. writeToParcel and CREATOR must keep the same field order.
 */
package com.baidu.gamesdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class BDGameSDKSetting implements Parcelable {

    public enum Orientation {
        PORTRAIT, LANDSCAPE;
    }

    public enum Domain {
        RELEASE, DEBUG;
    }


    private int appID;

    private String appKey;

    /**
     * Defaults to landscape when setOrientation is never called.
     */
    private Orientation orientation = Orientation.LANDSCAPE;

    /**
     * Defaults to release when setDomain is never called.
     */
    private Domain domain = Domain.RELEASE;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appID);
        dest.writeString(appKey);
        // equals is called on the constant, so a null domain does not throw and is written as 1,
        // which reads back as RELEASE.
        dest.writeInt(Domain.DEBUG.equals(domain) ? 0 : 1);
        dest.writeInt(Orientation.PORTRAIT.equals(orientation) ? 0 : 1);
    }

    public static final Parcelable.Creator<BDGameSDKSetting> CREATOR =
            new Parcelable.Creator<BDGameSDKSetting>() {
                @Override
                public BDGameSDKSetting createFromParcel(Parcel parcel) {
                    // Fields are read in the exact order writeToParcel wrote them.
                    BDGameSDKSetting result = new BDGameSDKSetting();
                    result.setAppID(parcel.readInt());
                    result.setAppKey(parcel.readString());
                    result.setDomain(parcel.readInt() == 0 ? Domain.DEBUG : Domain.RELEASE);
                    result.setOrientation(parcel.readInt() == 0 ? Orientation.PORTRAIT
                            : Orientation.LANDSCAPE);
                    return result;
                }

                @Override
                public BDGameSDKSetting[] newArray(int size) {
                    return new BDGameSDKSetting[size];
                }
            };
}
