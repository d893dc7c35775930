package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.NonchessMyRankItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rank list of one chess competition event (request 19) with the competition's and the
 * event's titles.
 */
public class RankResponse extends TopRankResponse {
	private String competitionTitle;
	private String competitionEventTitle;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		competitionTitle = json.optString("competitiontitle");
		competitionEventTitle = json.optString("eventtitle");
	}

	public String getCompetitionTitle() {
		return competitionTitle;
	}

	public String getCompetitionEventTitle() {
		return competitionEventTitle;
	}

	public ArrayList<NonchessMyRankItem> getRankItems() {
		return getRankList();
	}
}
