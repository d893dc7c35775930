package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.DKCompetitionAwardItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in player (requests 30, switch account, and 31, entrance without competition): the
 * account, its profile, its session and the best score, place and award of the competition.
 */
public class SwitchAccountResponse extends BaseResponse {
	private String userId;
	private String userName;
	private String sessionId;
	private String phone;
	private String nickname;
	private String pkey;
	private String userLevel;
	private String avatar;
	private int level;
	private int vipLevel;
	private String balance;
	private int flagAward;
	private DKCompetitionAwardItem awardItem;
	private int rankNum;
	private int bests;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		userId = json.optString("userid");
		userName = json.optString("username");
		sessionId = json.optString("sessionid");
		phone = json.optString("phone");
		nickname = json.optString("nickname");
		pkey = json.optString("pkey");
		userLevel = json.optString("userlevel");
		avatar = json.optString("avatar");
		level = json.optInt("level");
		vipLevel = json.optInt("viplevel");
		balance = json.optString("balance");
		flagAward = json.optInt("flagaward");
		JSONObject award = json.optJSONObject("award");
		if (award != null) {
			awardItem = new DKCompetitionAwardItem(award);
		}
		rankNum = json.optInt("ranknum");
		bests = json.optInt("bests");
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPkey() {
		return pkey;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getLevel() {
		return level;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getBalance() {
		return balance;
	}

	public int getFlagAward() {
		return flagAward;
	}

	public DKCompetitionAwardItem getAwardItem() {
		return awardItem;
	}

	public int getRankNum() {
		return rankNum;
	}

	public int getBests() {
		return bests;
	}
}
