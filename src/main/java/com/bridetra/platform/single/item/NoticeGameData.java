package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * The notice of request 46 (an_data): an_type, an_text, an_img, an_gid, an_gname, an_gdl, an_apkname,
 * an_apksize, hdown_flag, hdown_apkname, dldesc and packagename, in the setters' order.
 */
public class NoticeGameData implements Serializable {
	private int sortOrder;
	private String name;
	private String iconUrl;
	private String description;
	private String packageName;
	private String versionName;
	private String downloadUrl;
	private String md5;
	private int versionCode;
	private String extra1;
	private String extra2;
	private String extra3;

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}
}
