package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name switches (answer to request 154): whether verification is needed at all, for
 * single games, forced, and at login. The user's certification is fetched only when the first,
 * second and last are 1.
 */
public class VerifyOpenInfo extends ResponseData {

	private int needVerify;
	private int singleVerify;
	private int forceVerify;
	private int loginVerify;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		needVerify = json.optInt("IsNeedVerify");
		singleVerify = json.optInt("IsSingleVerify");
		forceVerify = json.optInt("IsForceVerify");
		loginVerify = json.optInt("IsLoginVerify");
	}

	public int getNeedVerify() {
		return needVerify;
	}

	/**
	 * Same value as getNeedVerify.
	 */
	public int getIsNeedVerify() {
		return needVerify;
	}

	public int getSingleVerify() {
		return singleVerify;
	}

	/**
	 * Same value as getSingleVerify.
	 */
	public int getIsSingleVerify() {
		return singleVerify;
	}

	public int getForceVerify() {
		return forceVerify;
	}

	/**
	 * Same value as getForceVerify.
	 */
	public int getIsForceVerify() {
		return forceVerify;
	}

	public int getLoginVerify() {
		return loginVerify;
	}

	/**
	 * Same value as getLoginVerify.
	 */
	public int getIsLoginVerify() {
		return loginVerify;
	}
}
