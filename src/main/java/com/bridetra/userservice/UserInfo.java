package com.bridetra.userservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account that the platform's user service (IDKUserService, in another app) hands over: its
 * id and token, parcelled in that order.
 */
public class UserInfo implements Parcelable {
	private String accountId;
	private String accountToken;

	public UserInfo(String accountId, String accountToken) {
		this.accountId = accountId;
		this.accountToken = accountToken;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAccountToken() {
		return accountToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accountId);
		dest.writeString(accountToken);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source.readString(), source.readString());
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
