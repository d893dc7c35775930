/*
 * Carries one payment request's props id, price, code, destination and channel number as strings,
 * and moves them through Android Parcels. writeToParcel writes the five strings in a fixed order
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 * isCardgameFlag is static: every instance shares it and it is never parceled.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

public class DKCMMdoData implements Parcelable {
	private String propsId;
	private String price;
	private String code;
	private String dest;
	private String channelNum;
	/**
	 * Because it is static, a copy rebuilt from a Parcel in another process sees that process's
	 * own value, which is false by default.
	 */
	private static boolean isCardgameFlag = false;
	
	/**
	 * Parcelable requires a CREATOR to rebuild objects. This one hands each Parcel to the
	 * protected constructor.
	 */
	public static final Parcelable.Creator<DKCMMdoData> CREATOR = new Parcelable.Creator<DKCMMdoData>()
	{

		@Override
		public DKCMMdoData createFromParcel(Parcel source) {
			
			return new DKCMMdoData(source);
		}

		@Override
		public DKCMMdoData[] newArray(int size) {
			return new DKCMMdoData[size];
		}
		
	};
	
	public DKCMMdoData(){
		
	}

	public DKCMMdoData(String propsId, String price, String code, String dest, String channelNum) {
		super();
		this.propsId = propsId;
		this.price = price;
		this.code = code;
		this.dest = dest;
		this.channelNum = channelNum;
	}
	
	protected DKCMMdoData(Parcel in)
	{
		this.propsId = in.readString();
		this.price = in.readString();
		this.code = in.readString();
		this.dest = in.readString();
		this.channelNum = in.readString();
	}
	
	public String getPropsId() {
		return propsId;
	}

	public void setPropsId(String propsId) {
		this.propsId = propsId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public static boolean isCardgameFlag() {
		return isCardgameFlag;
	}

	public static void setCardgameFlag(boolean isCardgameFlag) {
		DKCMMdoData.isCardgameFlag = isCardgameFlag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(propsId);
		dest.writeString(price);
		dest.writeString(code);
		// this.dest is the field. Plain dest in this method is the Parcel parameter, which shadows
		// it.
		dest.writeString(this.dest);
		dest.writeString(channelNum);
	}
	
}
