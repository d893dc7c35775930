/*
 * Carries two strings, ybkKey and payCode, across Android parcels: writeToParcel writes them, and
 * CREATOR rebuilds an object by passing the parcel to the protected constructor, which reads them
 * back.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of ybkKey and payCode. A null field survives the round trip as null.
 */
public class DKCMYBKData implements Parcelable {
	private String ybkKey;
	private String payCode;

	/**
	 * Android finds this field by name when unparceling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<DKCMYBKData> CREATOR = new Parcelable.Creator<DKCMYBKData>() {
		@Override
		public DKCMYBKData createFromParcel(Parcel source) {
			
			return new DKCMYBKData(source);
		}

		@Override
		public DKCMYBKData[] newArray(int size) {
			return new DKCMYBKData[size];
		}
		
	};
	
	public DKCMYBKData(){
		
	}

	public DKCMYBKData(String ybkKey, String payCode) {
		super();
		this.ybkKey = ybkKey;
		this.payCode = payCode;
	}
	
	/**
	 * The read order here must match writeToParcel: ybkKey first, then payCode.
	 */
	protected DKCMYBKData(Parcel in)
	{
		this.ybkKey = in.readString();
		this.payCode = in.readString();
	}
	
	public String getYbkKey() {
		return ybkKey;
	}

	public void setYbkKey(String ybkKey) {
		this.ybkKey = ybkKey;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ybkKey);
		dest.writeString(payCode);
	}

	@Override
	public String toString() {
		// An object from the no-argument constructor prints as DKCMYBKData [ybkKey=null,
		// payCode=null].
		return "DKCMYBKData [ybkKey=" + ybkKey + ", payCode=" + payCode + "]";
	}

}
