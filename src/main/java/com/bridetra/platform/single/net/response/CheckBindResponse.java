package com.bridetra.platform.single.net.response;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to asking whether the account is bound to a phone (request 29): the phone.
 */
public class CheckBindResponse extends BaseResponse {
	private String phone;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		phone = json.optString("phone");
	}

	public String getPhone() {
		return phone;
	}
}
