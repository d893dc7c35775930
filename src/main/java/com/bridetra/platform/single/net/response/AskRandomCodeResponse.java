package com.bridetra.platform.single.net.response;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to asking for a random code (request 28) that a verification SMS carries.
 */
public class AskRandomCodeResponse extends BaseResponse {
	private String randomCode;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		randomCode = json.optString("randomcode");
	}

	public String getRandomCode() {
		return randomCode;
	}
}
