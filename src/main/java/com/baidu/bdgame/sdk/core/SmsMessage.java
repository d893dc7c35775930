/*
 * Parcelable value holding a phone number and message content, with a toString that prints both.
 * The Creator rebuilds an instance by reading the two strings back in the same order they were
 * written.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsMessage implements Parcelable {
	private String phoneNo;
	private String content;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "SMS {phoneNo:" + this.phoneNo + ", content:" + this.content + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// phoneNo is written before content, matching the read order in createFromParcel. Either
		// field may be null, because writeString accepts null.
		dest.writeString(phoneNo);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<SmsMessage> CREATOR = new Creator<SmsMessage>() {
		@Override
		public SmsMessage createFromParcel(final Parcel parcel) {
			final SmsMessage sms = new SmsMessage();
			sms.phoneNo = parcel.readString();
			sms.content = parcel.readString();
			return sms;
		}

		@Override
		public SmsMessage[] newArray(final int size) {
			return new SmsMessage[size];
		}

	};
}
