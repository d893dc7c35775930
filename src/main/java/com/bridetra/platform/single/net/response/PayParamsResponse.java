package com.bridetra.platform.single.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to asking for an order's WeChat pay parameters (request 170). toString gives the answer's
 * JSON as received, which is the parameter string that the WeChat pay plugin takes.
 */
public class PayParamsResponse extends BaseResponse {

	private String json = "";

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		this.json = json.toString();
	}

	@Override
	public String toString() {
		return json;
	}
}
