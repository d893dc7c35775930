package com.bridetra.platform.single.item;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One row of a non-chess competition rank list: a player, the place and the best score.
 */
public class NonchessMyRankItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickName;
	private int rankNum;
	private int bests;

	public NonchessMyRankItem(String userId, String nickName, int rankNum, int bests) {
		this.userId = userId;
		this.nickName = nickName;
		this.rankNum = rankNum;
		this.bests = bests;
	}

	public NonchessMyRankItem(JSONObject jo) {
		this(jo.optString("userid"), jo.optString("nickname"), jo.optInt("ranknum"), jo.optInt("bests"));
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public int getRankNum() {
		return rankNum;
	}

	public int getBests() {
		return bests;
	}
}
