package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.CompetitionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the competition entrance (request 10): the player and the competition under "data".
 */
public class CompetitionResponse extends BaseResponse {
	private CompetitionData data;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONObject dataJson = json.optJSONObject("data");
		data = new CompetitionData(dataJson == null ? new JSONObject() : dataJson);
	}

	public CompetitionData getData() {
		return data;
	}
}
