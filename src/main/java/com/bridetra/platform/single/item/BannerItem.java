package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * One banner of the pause and floating-window banners: the game it shows and what a click does
 * (openType: 1 download, 2 open the promotion link, 3 depends on the suspend show type, 4 the
 * lottery, other values download). A banner is also made from a game the game-plus service has
 * downloaded; those setters share fields with the getters the banner adapter reads, as each says.
 */
public class BannerItem implements Serializable {

	private String gameId;
	private String gameName;
	private String apkName;
	private String gameDownloadUrl;
	private String apkSize;
	private String gameIconUrl;
	private String hDownApkName;
	private int supportHDown;
	private String gameDesc;
	private String packageName;
	private int adslottery;
	private String popularizeUrl;
	private int openType;
	private String bgurl = "";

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

	public String getApkName() {
		return apkName;
	}

	/**
	 * Same field as getApkName: the file the download is saved as.
	 */
	public void setSaveName(String saveName) {
		this.apkName = saveName;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	/**
	 * Same field as getGameDownloadUrl.
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.gameDownloadUrl = downloadUrl;
	}

	public String getApkSize() {
		return apkSize;
	}

	/**
	 * Same field as getApkSize.
	 */
	public void setSize(String size) {
		this.apkSize = size;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public String getHDownApkName() {
		return hDownApkName;
	}

	public int getSupportHDown() {
		return supportHDown;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	/**
	 * Same field as getGameDesc.
	 */
	public void setDescription(String description) {
		this.gameDesc = description;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getAdslottery() {
		return adslottery;
	}

	public String getPopularizeUrl() {
		return popularizeUrl;
	}

	/**
	 * Same field as getPopularizeUrl: the promotion link.
	 */
	public void setPromotion(String promotion) {
		this.popularizeUrl = promotion;
	}

	public int getOpenType() {
		return openType;
	}

	/**
	 * Same field as getOpenType.
	 */
	public void setType(int type) {
		this.openType = type;
	}

	public String getBgurl() {
		return bgurl;
	}

	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}
}
