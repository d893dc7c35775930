/*
 * Parcelable platform settings: app id, app key, domain and an orientation held as an ActivityInfo
 * constant. setOrientation accepts only portrait, landscape and sensor and silently ignores any
 * other value, so the field keeps its previous value, landscape by default. Domain is written as 1
 * for debug and 0 for online, which is the reverse of the 0-for-DEBUG encoding in
 * BDGameSDKSetting. The reader treats any value other than 1 as online.
 */
package com.baidu.platformsdk;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

public final class BDPlatformSetting implements Parcelable {

    public enum Domain {
        DOMAIN_ONLINE, // 线上服务器
        DOMAIN_DEBUG;

    }

    private int appID;

    private String appKey;

    // 界面方向 0：landscape 1:portrait 4:sensor
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    // 线上环境还是测试环境
    private Domain domain = Domain.DOMAIN_ONLINE;

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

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

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Example: setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), which is -1,
        // matches no case, so the orientation stays SCREEN_ORIENTATION_LANDSCAPE.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                this.orientation = orientation;
                break;
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appID);
        dest.writeString(appKey);
        // A null domain is written as 0 and reads back as DOMAIN_ONLINE.
        dest.writeInt(domain == Domain.DOMAIN_DEBUG ? 1 : 0);
        dest.writeInt(orientation);
    }

    public static final Parcelable.Creator<BDPlatformSetting> CREATOR =
            new Parcelable.Creator<BDPlatformSetting>() {
                @Override
                public BDPlatformSetting createFromParcel(Parcel p) {
                    // Read order must match writeToParcel: id, key, domain, orientation.
                    BDPlatformSetting result = new BDPlatformSetting();
                    result.setAppID(p.readInt());
                    result.setAppKey(p.readString());
                    result.setDomain(p.readInt() == 1 ? Domain.DOMAIN_DEBUG : Domain.DOMAIN_ONLINE);
                    // Goes through the setter, so an unsupported value in the parcel leaves the
                    // landscape default.
                    result.setOrientation(p.readInt());
                    return result;
                }

                @Override
                public BDPlatformSetting[] newArray(int size) {
                    return new BDPlatformSetting[size];
                }
            };
}
