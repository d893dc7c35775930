/*
 * Parcelable bean holding three strings, type, url and callback, so a configuration can travel
 * between components and be printed through toString.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyConfig implements Parcelable {
	private String type;
	private String url;
	private String callback;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	@Override
	public String toString() {
		return "ThirdPartyConfig {type:" + this.type + ", url:" + this.url + ", callback:" + this.callback + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order type, url, callback is the contract with createFromParcel. A new field must be
		// added at the same position in both methods.
		dest.writeString(type);
		dest.writeString(url);
		dest.writeString(callback);
	}

	public static final Parcelable.Creator<ThirdPartyConfig> CREATOR = new Creator<ThirdPartyConfig>() {
		@Override
		public ThirdPartyConfig createFromParcel(final Parcel parcel) {
			final ThirdPartyConfig config = new ThirdPartyConfig();
			// Fields are assigned directly in write order. A parcel written with a different
			// layout would shift every field.
			config.type = parcel.readString();
			config.url = parcel.readString();
			config.callback = parcel.readString();
			return config;
		}

		@Override
		public ThirdPartyConfig[] newArray(final int size) {
			return new ThirdPartyConfig[size];
		}
	};
}
