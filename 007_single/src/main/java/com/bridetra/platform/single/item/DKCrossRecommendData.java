/*
 * Holds one cross-recommendation payload: int flags and modes, link strings, lists of recommended
 * and pointer game entries, an ads block, a notice item, logo info and version stamps. It has no
 * logic of its own. Values go in through setters and come out through getters with no checking, so
 * every int is 0 and every reference null until set, except suspensionIconMode. Some fields have
 * two accessor pairs that act on the same field, so a value written through one name can be read
 * through the other. toString builds a one-line text dump.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;
import java.util.List;

public class DKCrossRecommendData implements Serializable {
	private int suspendShowType;
	private int flagPointRecommend;
	private String moreGameUrl;    //跳转更多游戏的url
	/**
	 * The list is stored as the reference handed to the setter, and the getter returns that same
	 * reference, so a change made by either side is seen by the other.
	 */
	private List<RecommendGameData> commonGamesList; //公用推荐列表
	private List<PointerGameData> pointerGameData;
	private DKAdsGameData adsGameData;
    private AppItemInfo noticeGameData; //通告信息
    private LogoInfo mLogoInfo; //图标信息
	/**
	 * hdownUrl, hdownGameId and hdownGameName each have a plain accessor pair and a ...Value pair.
	 * Both pairs read and write these same fields.
	 */
	private String hdownUrl;
	private String hdownGameId;
	private String hdownGameName;
	private int flagShowExitData; //退出时是否显示退出推荐界面
	private int flagLotteryDraw; //是否具有 抽奖功能
	private int flagDownShow; //是否显示 立即下载
	private String suThreePageUrl;
	private String seckillUrl; //秒杀链接地址
    /**
     * Starts at -1 instead of the int default 0, so a reader can tell a payload that never set the
     * mode from one that set mode 0.
     */
    private int suspensionIconMode = -1; //联运推荐悬浮按钮样式
	private int openType;
	/**
	 * Kept as an opaque string; nothing here parses or checks it as an address.
	 */
	private String userIp;
	/**
	 * Both version stamps are plain strings. This class never compares or orders them.
	 */
	private String redPointVersionstamp;
	private String logoHandlerVersionstamp;
	private String dataVersion;

    /**
     * dataVersion has only this plain getter and setter pair.
     */
    public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public int getFlagPointRecommend() {
		return flagPointRecommend;
	}

	public void setFlagPointRecommend(int flagPointRecommend) {
		this.flagPointRecommend = flagPointRecommend;
	}

	public String getMoreGameUrl() {
		return moreGameUrl;
	}

	public void setMoreGameUrl(String moreGameUrl) {
		this.moreGameUrl = moreGameUrl;
	}

	/**
	 * Returns the stored reference itself, which is null if the setter was never called.
	 */
	public List<RecommendGameData> getCommonGamesList() {
		return commonGamesList;
	}

	public void setCommonGamesList(List<RecommendGameData> commonGamesList) {
		this.commonGamesList = commonGamesList;
	}

	public List<PointerGameData> getPointerGameData() {
		return pointerGameData;
	}

	public void setPointerGameData(List<PointerGameData> pointerGameData) {
		this.pointerGameData = pointerGameData;
	}

	public String getHdownUrl() {
		return hdownUrl;
	}

	public void setHdownUrl(String hdownUrl) {
		this.hdownUrl = hdownUrl;
	}

	/**
	 * Has the same effect as setHdownUrl; only the parameter name differs.
	 */
	public void setHdownUrlValue(String hdown_url) {
		this.hdownUrl = hdown_url;
	}
	
	public String getHdownUrlValue()
	{
		return hdownUrl;
	}
	public String getHdownGameId() {
		return hdownGameId;
	}

	public void setHdownGameId(String hdownGameId) {
		this.hdownGameId = hdownGameId;
	}

	public void setHdownGameIdValue(String hdown_gameid) {
		this.hdownGameId = hdown_gameid;
	}
	
	public String getHdownGameIdValue()
	{
		return hdownGameId;
	}

	public String getHdownGameName() {
		return hdownGameName;
	}

	public void setHdownGameName(String hdownGameName) {
		this.hdownGameName = hdownGameName;
	}

	public void setHdownGameNameValue(String hdown_gamename) {
		this.hdownGameName = hdown_gamename;
	}
	
	public String getHdownGameNameValue()
	{
		return hdownGameName;
	}

	public int getFlagShowExitData() {
		return flagShowExitData;
	}

	public void setFlagShowExitData(int flagShowExitData) {
		this.flagShowExitData = flagShowExitData;
	}

	public DKAdsGameData getAdsGameData() {
		return adsGameData;
	}

	public void setAdsGameData(DKAdsGameData adsGameData) {
		this.adsGameData = adsGameData;
	}

	public AppItemInfo getNoticeGameData() {
        return noticeGameData;
    }

    public void setNoticeGameData(AppItemInfo noticeGameData) {
        this.noticeGameData = noticeGameData;
    }

    /**
     * setMLogoInfo and setLogoInfoValue both write mLogoInfo, and getLogoInfo and getLogoInfoValue
     * both read it, so any setter pairs with either getter.
     */
    public void setMLogoInfo(LogoInfo logoInfo){
		mLogoInfo = logoInfo;
	}
	
	public LogoInfo getLogoInfo(){
		return mLogoInfo;
	}

	
	public LogoInfo getLogoInfoValue(){
		return mLogoInfo;
	}
	
	public void setLogoInfoValue(LogoInfo logoInfo ){
		mLogoInfo = logoInfo;
	}

	public int getFlagLotteryDraw() {
		return flagLotteryDraw;
	}

	public void setFlagLotteryDraw(int flagLotteryDraw) {
		this.flagLotteryDraw = flagLotteryDraw;
	}
	
	

	public int getFlagDownShow() {
		return flagDownShow;
	}

	public void setFlagDownShow(int flagDownShow) {
		this.flagDownShow = flagDownShow;
	}

	public String getSuThreePageUrl() {
		return suThreePageUrl;
	}

	public void setSuThreePageUrl(String suThreePageUrl) {
		this.suThreePageUrl = suThreePageUrl;
	}

	public String getSeckillUrl() {
		return seckillUrl;
	}

	public void setSeckillUrl(String seckillUrl) {
		this.seckillUrl = seckillUrl;
	}

    public int getSuspensionIconMode() {
        return suspensionIconMode;
    }

    public void setSuspensionIconMode(int suspensionIconMode) {
        this.suspensionIconMode = suspensionIconMode;
    }
	
	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getRedPointVersionstamp() {
		return redPointVersionstamp;
	}

	public void setRedPointVersionstamp(String redPointVersionstamp) {
		this.redPointVersionstamp = redPointVersionstamp;
	}

	public String getLogoHandlerVersionstamp() {
		return logoHandlerVersionstamp;
	}

	public void setLogoHandlerVersionstamp(String logoHandlerVersionstamp) {
		this.logoHandlerVersionstamp = logoHandlerVersionstamp;
	}

    public int getSuspendShowType() {
        return suspendShowType;
    }

    public void setSuspendShowType(int suspendShowType) {
        this.suspendShowType = suspendShowType;
    }

    @Override
	public String toString() {
		// Some keys are written in snake case, such as hdown_url, seckill_url and user_ip, so they
		// do not match the field names. Nested objects and lists print through their own toString,
		// and null fields print as null.
		return "DKCrossRecommendData [suspendShowType=" + suspendShowType + ", flagPointRecommend=" + flagPointRecommend
                + ", moreGameUrl=" + moreGameUrl + ", commonGamesList=" + commonGamesList + ", pointerGameData=" + pointerGameData
                + ", adsGameData=" + adsGameData + ", noticeGameData=" + noticeGameData + ", mLogoInfo=" + mLogoInfo + ", hdown_url=" + hdownUrl + ", hdown_gameid=" + hdownGameId
                + ", hdown_gamename=" + hdownGameName + ", flagShowExitData=" + flagShowExitData + ", flagLotteryDraw=" + flagLotteryDraw
                + ", flagDownShow=" + flagDownShow + ", su_three_pageurl=" + suThreePageUrl + ", seckill_url=" + seckillUrl +
                ", suspension_icon_mode=" + suspensionIconMode + ", open_type=" + openType + ", user_ip="
				+ userIp + ", red_point_versionstamp=" + redPointVersionstamp + ", logo_handler_versionstamp=" + logoHandlerVersionstamp + "]";
	}
}
