/*
 * Holds a package's name, version, signature, path and size as strings and carries them through
 * Android Parcels. writeToParcel and the Parcel constructor handle the five strings in the same
 * order, so a copy rebuilt on the receiving side matches the sender.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

public class DKPkgInfo implements Parcelable {
	private String pkgName;
	private String pkgVersion;
	private String pkgSign;
	private String pkgPath;
	/**
	 * The size is kept as a string, so nothing here does numeric handling.
	 */
	private String pkgSize;
	
	public static final Parcelable.Creator<DKPkgInfo> CREATOR = new Parcelable.Creator<DKPkgInfo>()
			{
				@Override
				public DKPkgInfo createFromParcel(Parcel in) {
					return new DKPkgInfo(in);
				}

				@Override
				public DKPkgInfo[] newArray(int size) {
					return new DKPkgInfo[size];
				}
			};
	
	public DKPkgInfo(){
		
	}
	
	/**
	 * Reads in the order pkgName, pkgVersion, pkgSign, pkgPath, pkgSize. If only one side is
	 * reordered, values land in the wrong fields with no error raised.
	 */
	protected DKPkgInfo(Parcel in)
	{
		this.pkgName = in.readString();
		this.pkgVersion = in.readString();
		this.pkgSign = in.readString();
		this.pkgPath = in.readString();
		this.pkgSize = in.readString();
	}
	
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getPkgVersion() {
		return pkgVersion;
	}
	public void setPkgVersion(String pkgVersion) {
		this.pkgVersion = pkgVersion;
	}
	public String getPkgSign() {
		return pkgSign;
	}
	public void setPkgSign(String pkgSign) {
		this.pkgSign = pkgSign;
	}
	public String getPkgPath() {
		return pkgPath;
	}
	public void setPkgPath(String pkgPath) {
		this.pkgPath = pkgPath;
	}
	public String getPkgSize() {
		return pkgSize;
	}
	public void setPkgSize(String pkgSize) {
		this.pkgSize = pkgSize;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.pkgName);
		dest.writeString(this.pkgVersion);
		dest.writeString(this.pkgSign);
		dest.writeString(this.pkgPath);
		dest.writeString(this.pkgSize);
	}
	
	
}
