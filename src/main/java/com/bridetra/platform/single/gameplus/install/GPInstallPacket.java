/*
 * Carries the path of an APK and the id, name and package of a game as four strings, so the packet
 * can cross process boundaries as a Parcelable or be stored through Java serialization.
 * writeToParcel and CREATOR must keep the same field order for a parcel to round-trip.
 */
package com.bridetra.platform.single.gameplus.install;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GPInstallPacket implements Parcelable,Serializable{
	/**
	 * Fields start as empty strings, but a packet rebuilt from a parcel holds whatever readString
	 * returned, which is null if null was written.
	 */
	private String apkPath = "";
	private String gameId = "";
	private String gameName = "";
	private String gamePkg = "";
	
	
	public String getApkPath() {
		return apkPath;
	}
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	
	
	public String getGameId() {
		return gameId;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	
	public String getGamePkg() {
		return gamePkg;
	}
	public void setGamePkg(String gamePkg) {
		this.gamePkg = gamePkg;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public String toString() {
		return "GPInstallPacket [apkPath=" + apkPath + ", gameId=" + gameId
				+ ", gameName=" + gameName + ", gamePkg=" + gamePkg + "]";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is apkPath, gameId, gameName, gamePkg, and readFromParcel reads in exactly
		// this order, so reordering either side swaps the values.
		dest.writeString(apkPath);
		dest.writeString(gameId);
		dest.writeString(gameName);
		dest.writeString(gamePkg);
	}
			

	public static final Parcelable.Creator<GPInstallPacket> CREATOR = new Parcelable.Creator<GPInstallPacket>(){

		@Override
		public GPInstallPacket createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public GPInstallPacket[] newArray(int size) {
			return newPacketArray(size);
		}

		public GPInstallPacket readFromParcel(Parcel dest){
			GPInstallPacket packt = new GPInstallPacket();
			packt.apkPath = dest.readString();
			packt.gameId = dest.readString();
			packt.gameName = dest.readString();
			packt.gamePkg = dest.readString();
			return packt;
		}
		
		public GPInstallPacket[] newPacketArray(int size) {
			return new GPInstallPacket[size];
		}
	};

}
