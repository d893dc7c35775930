/*
 * Parcelable holder of a security info string and an int type tag, for which TYPE_NONE, TYPE_LOGIN
 * and TYPE_REGISTER are defined. The requests that fetch security info create it, and it can be
 * passed between components through a Parcel.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityInfo implements Parcelable {
	public final static int TYPE_NONE = 0;
	public final static int TYPE_LOGIN = 1;
	public final static int TYPE_REGISTER = 2;

	/**
	 * Defaults to 0, which equals TYPE_NONE, until setType is called.
	 */
	private int type;
	private String info;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, int type first and then the info string, must match the read order in
		// createFromParcel, or both fields come back wrong.
		dest.writeInt(type);
		dest.writeString(info);
	}

	public static final Parcelable.Creator<SecurityInfo> CREATOR = new Creator<SecurityInfo>() {
		@Override
		public SecurityInfo createFromParcel(final Parcel parcel) {
			final SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setType(parcel.readInt());
			securityInfo.setInfo(parcel.readString());
			return securityInfo;
		}

		@Override
		public SecurityInfo[] newArray(final int size) {
			return new SecurityInfo[size];
		}

	};
}
