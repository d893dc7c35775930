package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * One recommended game as the recommend lists, banners, notices and the lottery give it (keys
 * game_id, game_name, game_icon_url, game_download_url, apk_name, apk_size, packagename, vercode,
 * downloaded, hdown_flag, hdown_apkname, dldesc). Serializable so it travels as an Intent extra.
 * The versions of the code read some fields under other names; each such accessor says which
 * field it shares. The public fields hold a list row's download state while it is shown.
 */
public class RecommendGameData implements Serializable {

	private String gameId;
	private String gameName;
	private String gameIconUrl;
	private String gameDownloadUrl;
	private String apkName;
	private String apkSize;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String downloadNum;
	private String gameDesc;
	private int isSupportHDown;
	private String hDownApkName;
	private int openType;
	private String popularizeUrl;
	private int adslottery;
	private String recommendTag;
	private String recommendTagName;
	private String recommendTagText;
	private String imageUrl;
	private String category;
	private String gameType;
	private String extra;

	/** Download state of the row (-1 none). */
	public int sortIndex;
	/** Download state of the row (-1 none). */
	public int sortOrder;
	/** Percent downloaded. */
	public int createTime;
	/** Bytes downloaded. */
	public long updateTime;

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
	 * Same field as getGameName.
	 */
	public String getName() {
		return gameName;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	/**
	 * Same field as getGameIconUrl.
	 */
	public String getIconUrl() {
		return gameIconUrl;
	}

	/**
	 * Same field as setGameIconUrl.
	 */
	public void setIconUrl(String iconUrl) {
		this.gameIconUrl = iconUrl;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}

	/**
	 * Same field as getGameDownloadUrl.
	 */
	public String getDownloadUrl() {
		return gameDownloadUrl;
	}

	/**
	 * Same field as setGameDownloadUrl.
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.gameDownloadUrl = downloadUrl;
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

	/**
	 * Same field as getApkSize.
	 */
	public String getGameSize() {
		return apkSize;
	}

	/**
	 * Same field as getApkSize.
	 */
	public String getPackageSize() {
		return apkSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Same field as getVersionName.
	 */
	public String getVersion() {
		return versionName;
	}

	public String getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(String downloadNum) {
		this.downloadNum = downloadNum;
	}

	/**
	 * Same field as getDownloadNum.
	 */
	public String getDownloadCount() {
		return downloadNum;
	}

	/**
	 * Same field as setDownloadNum.
	 */
	public void setDownloadCount(String downloadCount) {
		this.downloadNum = downloadCount;
	}

	/**
	 * Same field as getDownloadNum.
	 */
	public String getDownloads() {
		return downloadNum;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}

	/**
	 * Same field as setGameDesc.
	 */
	public void setDownloadDesc(String downloadDesc) {
		this.gameDesc = downloadDesc;
	}

	public int getIsSupportHDown() {
		return isSupportHDown;
	}

	public void setIsSupportHDown(int isSupportHDown) {
		this.isSupportHDown = isSupportHDown;
	}

	/**
	 * Same field as getIsSupportHDown.
	 */
	public int getSupportHDown() {
		return isSupportHDown;
	}

	/**
	 * Same field as setIsSupportHDown.
	 */
	public void setSupportHDown(int supportHDown) {
		this.isSupportHDown = supportHDown;
	}

	/**
	 * Same field as setIsSupportHDown.
	 */
	public void setHdownFlag(int hdownFlag) {
		this.isSupportHDown = hdownFlag;
	}

	public String getHDownApkName() {
		return hDownApkName;
	}

	public void setHDownApkName(String hDownApkName) {
		this.hDownApkName = hDownApkName;
	}

	/**
	 * Same field as getHDownApkName.
	 */
	public String getHdownApkName() {
		return hDownApkName;
	}

	/**
	 * Same field as setHDownApkName.
	 */
	public void setHdownApkName(String hdownApkName) {
		this.hDownApkName = hdownApkName;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public String getPopularizeUrl() {
		return popularizeUrl;
	}

	public void setPopularizeUrl(String popularizeUrl) {
		this.popularizeUrl = popularizeUrl;
	}

	public void setAdslottery(int adslottery) {
		this.adslottery = adslottery;
	}

	public String getRecommendTag() {
		return recommendTag;
	}

	public void setRecommendTag(String recommendTag) {
		this.recommendTag = recommendTag;
	}

	public String getRecommendTagName() {
		return recommendTagName;
	}

	public void setRecommendTagName(String recommendTagName) {
		this.recommendTagName = recommendTagName;
	}

	public String getRecommendTagText() {
		return recommendTagText;
	}

	public void setRecommendTagText(String recommendTagText) {
		this.recommendTagText = recommendTagText;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
