package com.bridetra.platform.single.item;

import java.io.Serializable;
import java.util.List;

/**
 * The recommend data of the main page and exit page (request 46): the floating window's style and
 * game list, the exit page's flags, games and more-games link, the hdown app, the logo, the
 * banner and insert ads and the notice. Serializable so it travels as an Intent extra. The exit
 * page is read under two sets of names; the accessors of the second say which field they share.
 */
public class CrossRecommendData implements Serializable {

	private int suspendShowType;
	private List<RecommendGameData> commonGamesList;
	private int flagShowExitData;
	private int flagLotteryDraw;
	private int flagPointRecommend;
	private String moreGameUrl;
	private List<ExitRecommendGame> pointerGameData;
	private List<GameItem> games;
	private PointerGame pointerGame;
	private String hdownUrl;
	private String hdownGameId;
	private String hdownGameName;
	private LogoInfo logoInfo;
	private OrderResult suspendGameData;
	private NoticeGameData noticeGameData;

	public int getSuspendShowType() {
		return suspendShowType;
	}

	public void setSuspendShowType(int suspendShowType) {
		this.suspendShowType = suspendShowType;
	}

	public List<RecommendGameData> getCommonGamesList() {
		return commonGamesList;
	}

	public void setCommonGamesList(List<RecommendGameData> commonGamesList) {
		this.commonGamesList = commonGamesList;
	}

	public void setFlagShowExitData(int flagShowExitData) {
		this.flagShowExitData = flagShowExitData;
	}

	/**
	 * Same field as setFlagShowExitData: 1 shows the exit page's recommendation.
	 */
	public int getEnableFlag() {
		return flagShowExitData;
	}

	public int getFlagLotteryDraw() {
		return flagLotteryDraw;
	}

	public void setFlagLotteryDraw(int flagLotteryDraw) {
		this.flagLotteryDraw = flagLotteryDraw;
	}

	public void setFlagPointRecommend(int flagPointRecommend) {
		this.flagPointRecommend = flagPointRecommend;
	}

	/**
	 * Same field as setFlagPointRecommend: 0 shows the game list, 1 the pointer game.
	 */
	public int getDisplayType() {
		return flagPointRecommend;
	}

	public void setMoreGameUrl(String moreGameUrl) {
		this.moreGameUrl = moreGameUrl;
	}

	/**
	 * Same field as setMoreGameUrl.
	 */
	public String getUrl() {
		return moreGameUrl;
	}

	public void setPointerGameData(List<ExitRecommendGame> pointerGameData) {
		this.pointerGameData = pointerGameData;
	}

	public List<GameItem> getGames() {
		return games;
	}

	public void setGames(List<GameItem> games) {
		this.games = games;
	}

	/**
	 * Same field as getGames.
	 */
	public List<GameItem> getGameList() {
		return games;
	}

	public PointerGame getPointerGame() {
		return pointerGame;
	}

	public void setPointerGame(PointerGame pointerGame) {
		this.pointerGame = pointerGame;
	}

	public void setHdownUrlAlias(String hdownUrl) {
		this.hdownUrl = hdownUrl;
	}

	public void setHdownGameIdAlias(String hdownGameId) {
		this.hdownGameId = hdownGameId;
	}

	public void setHdownGameNameAlias(String hdownGameName) {
		this.hdownGameName = hdownGameName;
	}

	public void setLogoInfo(LogoInfo logoInfo) {
		this.logoInfo = logoInfo;
	}

	public OrderResult getSuspendGameData() {
		return suspendGameData;
	}

	public void setSuspendGameData(OrderResult suspendGameData) {
		this.suspendGameData = suspendGameData;
	}

	public void setNoticeGameData(NoticeGameData noticeGameData) {
		this.noticeGameData = noticeGameData;
	}
}
