/*
 * Describes one game entry in a list, with identity, display, download, package and descriptive
 * fields. It is a plain holder with a getter and setter for each field and no logic. It extends
 * ResponseData, implements Serializable and has a fixed serialVersionUID. Ints stay 0 and strings
 * null until set.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;
import java.io.Serializable;

public class DKGameItemData extends ResponseData implements Serializable{
	/**
	 * Fixed serialization id. Changing it breaks deserialization of instances stored under the old
	 * id.
	 */
	private static final long serialVersionUID = 1L;
	private String gameId;
	/**
	 * showFlag is a plain int with no range check.
	 */
	private int showFlag;
	private String gameName;
	private int rank;	//评分
	private int sortOrder;	//排序
	private String downloadUrl;
	private String apkPackage;
	/**
	 * versionCode is an int and version is a separate string, and nothing here keeps the two
	 * consistent.
	 */
	private int versionCode;
	/**
	 * Size and checksum are stored as given strings. This class does no verification against any
	 * file.
	 */
	private String apkSize;
	private String apkMd5;
	private String description;
	private String iconUrl;
	private String category;
	private String author;
	private String version;
	/**
	 * tag is a free-form string with no format check.
	 */
	private String tag;
	
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public void setShowFlag(int showFlag) {
		this.showFlag = showFlag;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public String getApkPackage() {
		return apkPackage;
	}
	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getApkSize() {
		return apkSize;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public String getApkMd5() {
		return apkMd5;
	}
	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getShowFlag() {
		return showFlag;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor() {
		return author;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getRank() {
		return rank;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getTag() {
		return tag;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public int getVersionCode() {
		return versionCode;
	}
}
