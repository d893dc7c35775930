package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.CompetitionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The chess competition events the player took part in (request 16).
 */
public class PartMatchResponse extends BaseResponse {
	private ArrayList<CompetitionItem> competitionList = new ArrayList<CompetitionItem>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("attends");
		for (int i = 0; list != null && i < list.length(); i++) {
			competitionList.add(new CompetitionItem(list.getJSONObject(i)));
		}
	}

	public ArrayList<CompetitionItem> getCompetitionList() {
		return competitionList;
	}
}
