/*
 * Holds one game's listing and download details as a plain bean. Each field is written by its
 * setter and read back unchanged by its getter, with no validation and no derived values. Because
 * the class is Serializable and every field is a String or an int with no transient marker,
 * default serialization writes all of them, including category, gameType and extra.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * The game ID is a String here and the version code an int. The support flag's getter is
 * isSupportHDown and returns an int.
 */
public class DKPointerGameData implements Serializable
{
	private String gameId;							/* 游戏ID */
	private String gameTitle;
	private String gameContent;						/* 游戏说明 */
	private String gameImgUrl;						/* 游戏的图标 */
	private String gameDownloadUrl	;				/* 游戏的下载地址 */
	private String apkName;							/* 游戏apk名称 */
	/**
	 * The size is kept as text, so no unit or numeric check applies to it here.
	 */
	private String apkSize;							/* 游戏apk大小 */
	private int versionCode;						/* 游戏版本号 */
	private String packageName;						/* packageName */
	/**
	 * The style index is a bare int with no range check, and the class gives its values no
	 * meaning.
	 */
	private int styleIndex;
	/**
	 * This flag is an int rather than a boolean, so any value, not just 0 or 1, passes through
	 * setSupportHDown unchanged.
	 */
	private int isSupportHDown;
	private String hDownApkName;
	private String dldesc;
	/**
	 * The download count is a plain int that the setter overwrites; nothing here increments it.
	 */
	private int downloadNum;
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}
	public String getGameTitle() {
		return gameTitle;
	}
	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getGameContent() {
		return gameContent;
	}
	public void setGameContent(String gameContent) {
		this.gameContent = gameContent;
	}
	/**
	 * This setter is named without "Is", unlike the getter isSupportHDown.
	 */
	public void setSupportHDown(int isSupportHDown) {
		this.isSupportHDown = isSupportHDown;
	}
	public String getGameImgUrl() {
		return gameImgUrl;
	}
	public void setGameImgUrl(String gameImgUrl) {
		this.gameImgUrl = gameImgUrl;
	}
	
	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
	
	
	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}
	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}
	public int getStyleIndex() 
	{
		return styleIndex;
	}
	
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public String getApkSize() {
		return apkSize;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setHDownApkName(String hDownApkName) {
			this.hDownApkName = hDownApkName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setDldesc(String dldesc) {
		this.dldesc = dldesc;
	}
	public int isSupportHDown() {
		return isSupportHDown;
		
	}
	public String getHDownApkName() {
		return hDownApkName;
	}
	public String getDldesc() {
		return dldesc;
	}
	public int getDownloadNum() {
		return downloadNum;
	}
	/**
	 * Builds the text from the fields in declaration order up to downloadNum, printing null fields
	 * as "null". The category, gameType and extra fields are declared below it and are not
	 * included.
	 */
	@Override
	public String toString() {
		return "DKPointerGameData [gameId=" + gameId + ", gameTitle=" + gameTitle + ", gameContent=" + gameContent + ", gameImgUrl=" + gameImgUrl + ", gameDownloadUrl=" + gameDownloadUrl + ", apkName=" + apkName + ", apkSize=" + apkSize
				+ ", versionCode=" + versionCode + ", packageName=" + packageName + ", styleIndex=" + styleIndex + ", isSupportHDown=" + isSupportHDown + ", hDownApkName=" + hDownApkName + ", dldesc=" + dldesc + ", downloadNum=" + downloadNum + "]";
	}
	
	

	/** The game's category, type and extra text as the exit dialog hands them to a download. */
	private String category;
	private String gameType;
	/**
	 * The extra value is free text with no format imposed by this class.
	 */
	private String extra;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
