package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.DKCompetitionAwardItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to an award query (request 17): the award the player won in an event.
 */
public class AwardResponse extends BaseResponse {
	private DKCompetitionAwardItem awardItem;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONObject award = json.optJSONObject("award");
		awardItem = new DKCompetitionAwardItem(award == null ? new JSONObject() : award);
	}

	public DKCompetitionAwardItem getAwardItem() {
		return awardItem;
	}
}
