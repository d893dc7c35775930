package com.bridetra.platform.single.gameplus.bean;

import java.io.Serializable;

/**
 * One game of the game-plus list as the server sends it (GameListParser): sizes and version codes
 * stay text, as in the reply.
 */
public class GameItem implements Serializable {

	private String gameId;
	private String name;
	private String iconUrl;
	private String packageName;
	private String packageSize;
	private String downloadUrl;
	private String version;
	private String versionCode;
	private String bgUrl;
	private String promotion;
	private int autoInstall;
	private int replaceOther;
	private int cellularAble;
	private String pushIcon;
	private String pushBg;
	private String md5;
	private int state;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public int getAutoInstall() {
		return autoInstall;
	}

	public void setAutoInstall(int autoInstall) {
		this.autoInstall = autoInstall;
	}

	public int getReplaceOther() {
		return replaceOther;
	}

	public void setReplaceOther(int replaceOther) {
		this.replaceOther = replaceOther;
	}

	public int getCellularAble() {
		return cellularAble;
	}

	public void setCellularAble(int cellularAble) {
		this.cellularAble = cellularAble;
	}

	public String getPushIcon() {
		return pushIcon;
	}

	public void setPushIcon(String pushIcon) {
		this.pushIcon = pushIcon;
	}

	public String getPushBg() {
		return pushBg;
	}

	public void setPushBg(String pushBg) {
		this.pushBg = pushBg;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
