/*
 * Serializable holder for cross-promotion settings: display flags and modes as ints, several URLs,
 * the user IP, and nested data for common, pointer, suspension and notice games plus logo info.
 * Values enter only through setters and leave through getters or toString. Four fields have two
 * accessor pairs each, a plain one and an Alias one, and both pairs read and write the same field.
 * Java serialization of an instance also writes its lists and nested objects, so those types have
 * to be serializable as well.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;
import java.util.List;

public class DKCrossRecommendData implements Serializable
{
	/**
	 * Int fields without initializers start at 0, so a flag or mode that was never set reads as 0.
	 */
	private int suspendShowType;
	private int flagPointRecommend;
	private String moreGameUrl;/* 更多推荐游戏的首页地址 */
	private List<RecommendGameData> commonGamesList;
	private List<DKPointerGameData> pointerGameData;
	private SuspensionGameData suspensionGame;
	private DKNoticeGameData noticeGameData;
	private LogoInfo logoInfo;
	private String hdownUrl;
	private String hdownGameId;
	private String hdownGameName;
	private int flagShowExit;
	private int flagLotteryDraw;/* 是否显示抽奖活动入口 */
	private int flagDownShow;
	private String suThreePageUrl;
	private String seckillUrl;// 秒杀首页地址
	/**
	 * The only int field with a non-zero default: it stays -1 until setSuspensionIconMode is
	 * called, so 0 can be a value the setter supplies.
	 */
	private int suspensionIconMode = -1;
	private int openType;
	private String userIp;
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
	public List<RecommendGameData> getCommonGamesList() {
		return commonGamesList;
	}
	public void setCommonGamesList(List<RecommendGameData> commonGamesList) {
		this.commonGamesList = commonGamesList;
	}
	public List<DKPointerGameData> getPointerGameData() {
		return pointerGameData;
	}
	public void setPointerGameData(List<DKPointerGameData> pointerGameData) {
		this.pointerGameData = pointerGameData;
	}
	public String getHdownUrl() {
		return hdownUrl;
	}
	public void setHdownUrl(String hdownUrl) {
		this.hdownUrl = hdownUrl;
	}
	public String getHdownGameId() {
		return hdownGameId;
	}
	public void setHdownGameId(String hdownGameId) {
		this.hdownGameId = hdownGameId;
	}
	public String getHdownGameName() {
		return hdownGameName;
	}
	public void setHdownGameName(String hdownGameName) {
		this.hdownGameName = hdownGameName;
	}
	public int getFlagShowExit() {
		return flagShowExit;
	}
	public void setFlagShowExit(int flagShowExit) {
		this.flagShowExit = flagShowExit;
	}
	public SuspensionGameData getSuspensionGame() {
		return suspensionGame;
	}
	public void setSuspensionGame(SuspensionGameData suspensionGame) {
		this.suspensionGame = suspensionGame;
	}
	public DKNoticeGameData getNoticeGameData() {
		return noticeGameData;
	}
	public void setNoticeGameData(DKNoticeGameData noticeGameData) {
		this.noticeGameData = noticeGameData;
	}
	/**
	 * setLogoInfo and setLogoInfoAlias write the same field, so whichever runs last wins.
	 */
	public void setLogoInfo(LogoInfo logoInfo) {
		this.logoInfo = logoInfo;
	}	
	public LogoInfo getLogoInfo() {
		return logoInfo;
	}
	/**
	 * Alias pair for hdownUrl: the same field as getHdownUrl and setHdownUrl, so a value set
	 * through either name is seen through both.
	 */
	public void setHdownUrlAlias(String hdownUrl) {
		this.hdownUrl = hdownUrl;
	}
	public String getHdownUrlAlias() {
		return hdownUrl;
	}
	/**
	 * Same field as the plain hdownGameId accessors.
	 */
	public void setHdownGameIdAlias(String hdownGameId) {
		this.hdownGameId = hdownGameId;
	}
	public String getHdownGameIdAlias() {
		return hdownGameId;
	}
	/**
	 * Same field as the plain hdownGameName accessors.
	 */
	public void setHdownGameNameAlias(String hdownGameName) {
		this.hdownGameName = hdownGameName;
	}
	public String getHdownGameNameAlias() {
		return hdownGameName;
	}
	public int getSuspendShowType() {
		return suspendShowType;
	}
	public void setSuspendShowType(int suspendShowType) {
		this.suspendShowType = suspendShowType;
	}
	/**
	 * Same field as getLogoInfo and setLogoInfo.
	 */
	public LogoInfo getLogoInfoAlias() {
		return logoInfo;
	}
	public void setLogoInfoAlias(LogoInfo logoInfo) {
		this.logoInfo = logoInfo;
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
	
	/**
	 * Builds a one-line debug string. Several labels differ from the field names; for example,
	 * logoInfo prints as mLogoInfo and hdownUrl as hdown_url. suspensionGame is not printed.
	 */
	@Override
	public String toString() {
		// Lists and nested objects print through their own toString, and null fields print as the
		// text null.
		return "DKCrossRecommendData [suspendShowType=" + suspendShowType + ", flagPointRecommend=" + flagPointRecommend + ", moreGameUrl=" + moreGameUrl + ", commonGamesList=" + commonGamesList + ", pointerGameData=" + pointerGameData + ", noticeGameData="
				+ noticeGameData + ", mLogoInfo=" + logoInfo + ", hdown_url=" + hdownUrl + ", hdown_gameid=" + hdownGameId + ", hdown_gamename=" + hdownGameName + ", flagShowExitData=" + flagShowExit + ", flagLotteryDraw=" + flagLotteryDraw
				+ ", su_three_pageurl=" + suThreePageUrl + ", seckill_url=" + seckillUrl + ", flagDownShow=" + flagDownShow + ",suspension_icon_mode=" + suspensionIconMode + ",open_type=" + openType + ", user_ip=" + userIp + "]";
	}
}
