package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a pay request. A quick pay answer tells whether an SMS verify code is needed
 * ("isneedverifycode", "verifycode"), the pay status ("paymentresult": 1 dealing, 2 failed, 3 paid)
 * and the order it is about ("orderid"). toString gives the answer's JSON as received, which is the
 * parameter string a pay plugin takes.
 */
public class PayResponse extends ResponseData {

	private String json = "";
	private boolean verifyRequired;
	private String verifyCode;
	private String payStatus;
	private String orderTag;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		this.json = json.toString();
		verifyRequired = json.optBoolean("isneedverifycode");
		verifyCode = json.has("verifycode") ? json.getString("verifycode") : null;
		payStatus = json.has("paymentresult") ? json.getString("paymentresult") : null;
		orderTag = json.has("orderid") ? json.getString("orderid") : null;
	}

	public boolean isVerifyRequired() {
		return verifyRequired;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getOrderTag() {
		return orderTag;
	}

	@Override
	public String toString() {
		return json;
	}
}
