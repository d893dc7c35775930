package com.bridetra.platform.single.item;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A recommended game of the floating window and the quit dialog, with what its download needs.
 */
public class GameItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId;
	private String title;
	private String iconUrl;
	private String downloadUrl;
	private String packageName;
	private String version;
	private String fileName;
	private String fileSize;

	public GameItem(JSONObject jo) {
		appId = jo.optString("appid");
		title = jo.optString("title");
		iconUrl = jo.optString("icon");
		downloadUrl = jo.optString("downloadurl");
		packageName = jo.optString("packagename");
		version = jo.optString("version");
		fileName = jo.optString("filename");
		fileSize = jo.optString("filesize");
	}

	public String getAppId() {
		return appId;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersion() {
		return version;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}
}
