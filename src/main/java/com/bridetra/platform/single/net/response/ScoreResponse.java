package com.bridetra.platform.single.net.response;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a competition score upload (request 12): the player's place after it.
 */
public class ScoreResponse extends BaseResponse {
	private int currentRanking;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		currentRanking = json.optInt("currentranking");
	}

	public int getCurrentRanking() {
		return currentRanking;
	}
}
