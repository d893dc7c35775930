/*
 * Holds an alert title and body, carried inside LoginInfo, and writes them to an Android Parcel so
 * the alert can pass between components.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertInfo implements Parcelable {
    
    private String title;
    private String body;

    public AlertInfo() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title then body. createFromParcel must read them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
    }

    /**
     * Rebuilds an AlertInfo by reading the two strings in the order writeToParcel wrote them. A
     * null string comes back as null.
     */
    public static final Creator<AlertInfo> CREATOR = new Creator<AlertInfo>() {

        @Override
        public AlertInfo createFromParcel(Parcel source) {
            AlertInfo alert = new AlertInfo();
            alert.setTitle(source.readString());
            alert.setBody(source.readString());
            return alert;
        }

        @Override
        public AlertInfo[] newArray(int size) {
            return new AlertInfo[size];
        }
    };    
}
