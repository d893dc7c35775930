package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * A game of the exit page's point-recommend list (games_point_recommend_list of request 46).
 */
public class ExitRecommendGame implements Serializable {
	private String gameId;
	private String gameTitle;
	private String gameContent;
	private String gameImgUrl;
	private String gameDownloadUrl;
	private int styleIndex;
	private String apkName;
	private String apkSize;
	private String packageName;
	private int versionCode;
	private int hdownFlag;
	private String hdownApkName;
	private String dlDesc;
	private int downloadNum;

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}

	public void setGameContent(String gameContent) {
		this.gameContent = gameContent;
	}

	public void setGameImgUrl(String gameImgUrl) {
		this.gameImgUrl = gameImgUrl;
	}

	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setHdownFlag(int hdownFlag) {
		this.hdownFlag = hdownFlag;
	}

	public void setHdownApkName(String hdownApkName) {
		this.hdownApkName = hdownApkName;
	}

	public void setDlDesc(String dlDesc) {
		this.dlDesc = dlDesc;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
}
