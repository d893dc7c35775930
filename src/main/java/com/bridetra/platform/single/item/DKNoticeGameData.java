/*
 * Serializable data for one notice game on top of BaseResponse. It holds an id, title,
 * description, icon, download and game URLs, APK name, size and version, package name, style
 * index, download count and an HDown flag, with a getter and setter for each. Nothing is checked
 * or converted; each setter stores its argument as given.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.BaseResponse;
import java.io.Serializable;

public class DKNoticeGameData extends BaseResponse implements Serializable
{
	/**
	 * Fixed version id for Java serialization; while it stays 1L, streams written before fields
	 * are added can still be read, with the missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int gameId;							/* 游戏ID */
	private String gameTitle;
	private String gameContent;					/* 游戏说明 */
	private String gameImgUrl;					/* 游戏的图标 */
	private String gameDownloadUrl	;			/* 游戏的下载地址 */
	private String apkName;						/* 游戏apk名称 */
	/**
	 * Size and version code are kept as strings, so no numeric parsing or range check happens
	 * here.
	 */
	private String apkSize;						/* 游戏apk大小 */
	private String versionCode;					/* 游戏版本号 */
	private int styleIndex;
	private String packageName;					/* packageName */
	/**
	 * Its accessors are getHDownApkName and setHDownApkName, with a capital H, while the field
	 * starts with a lower-case h.
	 */
	private String hDownApkName;
	private String dldesc;
	private int downloadNum;
	/**
	 * An int flag rather than a boolean; it reads 0 until setIsSupportHDown is called.
	 */
	private int isSupportHDown;
	private String gameUrl;
	
	public int getGameId() {
		return gameId;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	public String getGameTitle() {
		return gameTitle;
	}
	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}
	public String getGameContent() {
		return gameContent;
	}
	public void setGameContent(String gameContent) {
		this.gameContent = gameContent;
	}
	public String getGameImgUrl() {
		return gameImgUrl;
	}
	public void setGameImgUrl(String gameImgUrl) {
		this.gameImgUrl = gameImgUrl;
	}
	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}
	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getApkSize() {
		return apkSize;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public int getStyleIndex() {
		return styleIndex;
	}
	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		
	}
	public String getHDownApkName() {
		return hDownApkName;
	}
	public void setHDownApkName(String hDownApkName) {
		this.hDownApkName = hDownApkName;
	}
	public String getDldesc() {
		return dldesc;
	}
	public void setDldesc(String dldesc) {
		this.dldesc = dldesc;
	}
	public int getDownloadNum() {
		return downloadNum;
	}
	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
	
	
	/**
	 * @return the isSupportHDown
	 */
	public int getIsSupportHDown() 
	{
		return isSupportHDown;
	}
	/**
	 * @param isSupportHDown the isSupportHDown to set
	 */
	public void setIsSupportHDown(int isSupportHDown) 
	{
		this.isSupportHDown = isSupportHDown;
	}

	/**
	 * @return the gameUrl
	 */
	public String getGameUrl() {
		return gameUrl;
	}
	/**
	 * @param gameUrl the gameUrl to set
	 */
	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}
	
}
