/*
 * Serializable value holder for one game download or installed app: ids, names, package, download
 * URL, version name and code, install time and size. It has only getters and setters.
 * getDisplayName and getVersionInt are aliases that return gameName and versionCode.
 */
package com.bridetra.platform.single.gameplus.mode;

import java.io.Serializable;

public class DownloadRecord implements Serializable {

	/**
	 * @字段 gameId 游戏id
	 * @字段 gameName 游戏名称
	 * @字段 packageName 包名
	 * @字段 downloadUrl 下载链接
	 * @字段 version 版本名称
	 * @字段 versionCode 版本号
	 * @字段 installedDate 安装日期
	 * @字段 size 大小
	 */
	private String gameId;
	private String gameName;
	private String packageName;
	private String downloadUrl;
	private String version;
	private int versionCode;
	private long installedDate;
	private long size;

	/**
	 * Sets each field directly from the matching parameter, with no checks or defaults; null
	 * strings are stored as given.
	 */
	public DownloadRecord(String gameId, String gameName, String packageName,
			String downloadUrl, String version, int versionCode,
			long installedDate, long size) {
		super();
		this.gameId = gameId;
		this.gameName = gameName;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.version = version;
		this.versionCode = versionCode;
		this.installedDate = installedDate;
		this.size = size;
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

	/**
	 * Returns the same value as getGameName().
	 */
	public String getDisplayName() {
		return gameName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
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

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Returns the same value as getVersionCode().
	 */
	public int getVersionInt() {
		return versionCode;
	}

	public long getInstalledDate() {
		return installedDate;
	}

	public void setInstalledDate(long installedDate) {
		this.installedDate = installedDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSizeText() {
		// Gives the raw number of the size field as decimal text, with no unit formatting; for
		// example, a size of 1048576 gives "1048576".
		return size + "";
	}

	@Override
	public String toString() {
		// Log output starts with the label GPInstalledAppInfo, not this class's name, and lists
		// all eight fields.
		return "GPInstalledAppInfo [gameId=" + gameId + ", gameName="
				+ gameName + ", packageName=" + packageName + ", downloadUrl="
				+ downloadUrl + ", version=" + version + ", versionCode="
				+ versionCode + ", installedDate=" + installedDate + ", size="
				+ size + "]";
	}

}
