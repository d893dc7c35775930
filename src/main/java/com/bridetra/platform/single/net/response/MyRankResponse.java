package com.bridetra.platform.single.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rank list around the player (request 14) and where in it the player stands.
 */
public class MyRankResponse extends TopRankResponse {
	private int myRankIndex;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		myRankIndex = json.optInt("myrankindex");
	}

	public int getMyRankIndex() {
		return myRankIndex;
	}
}
