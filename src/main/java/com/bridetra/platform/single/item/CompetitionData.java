package com.bridetra.platform.single.item;

import com.bridetra.platform.single.bean.UserInfo;

import org.json.JSONObject;

/**
 * What the competition entrance (request 10) hands back: the player, the competition and its rank
 * settings, and an award to claim when the award flag is 1.
 */
public class CompetitionData {
	private UserInfo userInfo;
	private DKCompetitionItem competition;
	private int rankRule;
	private int rankBestNumber;
	private int bestsValue;
	private int awardFlag;
	private DKCompetitionAwardItem awardItem;

	public CompetitionData(JSONObject jo) {
		JSONObject user = jo.optJSONObject("user");
		if (user == null) {
			user = new JSONObject();
		}
		userInfo = new UserInfo(user.optString("userid"), user.optString("username"),
				user.optString("nickname"), user.optString("avatar"), user.optInt("level"),
				user.optInt("viplevel"), user.optString("balance"));
		userInfo.setSessionId(user.optString("sessionid"));
		userInfo.setPhoneNumber(user.optString("phone"));
		userInfo.setAccountType(user.optInt("accounttype"));
		JSONObject competitionJson = jo.optJSONObject("competition");
		competition = new DKCompetitionItem(competitionJson == null ? new JSONObject() : competitionJson);
		rankRule = jo.optInt("rankrule");
		rankBestNumber = jo.optInt("rankbestnumber");
		bestsValue = jo.optInt("bestsvalue");
		awardFlag = jo.optInt("flagaward");
		JSONObject award = jo.optJSONObject("award");
		if (award != null) {
			awardItem = new DKCompetitionAwardItem(award);
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public DKCompetitionItem getCompetition() {
		return competition;
	}

	public int getRankRule() {
		return rankRule;
	}

	public int getRankBestNumber() {
		return rankBestNumber;
	}

	public int getBestsValue() {
		return bestsValue;
	}

	public int getAwardFlag() {
		return awardFlag;
	}

	public DKCompetitionAwardItem getAwardItem() {
		return awardItem;
	}
}
