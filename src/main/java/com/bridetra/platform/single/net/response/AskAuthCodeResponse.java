package com.bridetra.platform.single.net.response;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to asking for a phone verification code (request 26): the code the server sent, when, and to which phone.
 */
public class AskAuthCodeResponse extends BaseResponse {
	private String verifyCode;
	private String lastAccessTime;
	private String phoneNumber;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		verifyCode = json.optString("verifycode");
		lastAccessTime = json.optString("lastaccesstime");
		phoneNumber = json.optString("phone");
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
