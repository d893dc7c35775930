package com.bridetra.platform.single.net.response;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a score upload with a new nickname (request 20): the player's new place.
 */
public class ChangeUploadResponse extends BaseResponse {
	private int rankNew;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		rankNew = json.optInt("ranknew");
	}

	public int getRankNew() {
		return rankNew;
	}
}
