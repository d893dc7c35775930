/*
 * Describes one purchasable game item: props id, price, title, user data and a thirdpay string,
 * passed through Android Parcels. The four-argument constructor leaves thirdpay null, so it gets a
 * value only from setThirdPay or from a Parcel. writeToParcel writes all five strings and the
 * Parcel constructor reads them back in that order.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

public class GamePropsInfo implements Parcelable {
	public static final Parcelable.Creator<GamePropsInfo> CREATOR = new Parcelable.Creator<GamePropsInfo>() {
		@Override
		public GamePropsInfo createFromParcel(Parcel source) {
			return new GamePropsInfo(source);
		}

		@Override
		public GamePropsInfo[] newArray(int size) {
			return new GamePropsInfo[size];
		}
	};
	private String propsId;
	private String price;
	private String title;
	private String userdata;
	private String thirdpay;

	public GamePropsInfo() {
	}

	public GamePropsInfo(String propsId, String price, String title, String userdata) {
		this.propsId = propsId;
		this.price = price;
		this.title = title;
		this.userdata = userdata;
	}

	protected GamePropsInfo(Parcel source) {
		propsId = source.readString();
		price = source.readString();
		title = source.readString();
		userdata = source.readString();
		thirdpay = source.readString();
	}

	public String getPropsId() {
		return propsId;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getUserdata() {
		return userdata;
	}

	public String getThirdPay() {
		return thirdpay;
	}

	/**
	 * The payType argument is stored as thirdpay. This is the only setter, so the other four
	 * fields stay as the constructor or Parcel left them.
	 */
	public void setThirdPay(String payType) {
		this.thirdpay = payType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(propsId);
		dest.writeString(price);
		dest.writeString(title);
		dest.writeString(userdata);
		dest.writeString(thirdpay);
	}
}
