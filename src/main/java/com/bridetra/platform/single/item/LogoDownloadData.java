package com.bridetra.platform.single.item;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The game that a click on the splash logo downloads. Keys as in the recommend lists.
 */
public class LogoDownloadData implements Serializable {

	private String gameId = "";
	private String gameName = "";
	private String apkName = "";
	private String apkSize = "";
	private String packageName = "";
	private int vercode;
	private String gameIconUrl = "";
	private String gameDownloadUrl = "";
	private String dldesc = "";

	void parse(JSONObject json) {
		gameId = json.optString("game_id");
		gameName = json.optString("game_name");
		apkName = json.optString("apk_name");
		apkSize = json.optString("apk_size");
		packageName = json.optString("packagename");
		vercode = json.optInt("vercode");
		gameIconUrl = json.optString("game_icon_url");
		gameDownloadUrl = json.optString("game_download_url");
		dldesc = json.optString("dldesc");
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkSize() {
		return apkSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVercode() {
		return vercode;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	public String getDldesc() {
		return dldesc;
	}
}
