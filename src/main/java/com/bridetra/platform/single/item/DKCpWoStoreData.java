/*
 * Wraps a single code string so it can pass through Android Parcels. writeToParcel writes the
 * string, the Parcel constructor reads it back, and CREATOR links the two.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

public class DKCpWoStoreData implements Parcelable {
	private String code;

	public static final Parcelable.Creator<DKCpWoStoreData> CREATOR = new Parcelable.Creator<DKCpWoStoreData>() {
		@Override
		public DKCpWoStoreData createFromParcel(Parcel source) {
			
			return new DKCpWoStoreData(source);
		}

		@Override
		public DKCpWoStoreData[] newArray(int size) {
			return new DKCpWoStoreData[size];
		}
		
	};
	
	public DKCpWoStoreData(){
		
	}

	public DKCpWoStoreData(String code) {
		super();
		this.code = code;
		
	}
	
	/**
	 * Reads exactly one string to match the single write in writeToParcel. A new field must be
	 * added to both methods in the same position.
	 */
	protected DKCpWoStoreData(Parcel in)
	{
		this.code = in.readString();
	}
	
	
	

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
	}

	@Override
	public String toString() {
		return "DKCpWoStoreData [code=" + code + "]";
	}

}
