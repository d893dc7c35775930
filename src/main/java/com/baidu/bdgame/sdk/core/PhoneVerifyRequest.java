/*
 * Sends an access token and a phone number as a type-2 request with code 10, optionally with a
 * security code. All three public factories go through build and differ only in the security type
 * they pass: null, "1" or "2". buildParams turns a null type into SecurityType "0" with no code,
 * and otherwise sends the type together with the code. Result code 0 yields "ok".
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证。
 * 
 */
public class PhoneVerifyRequest extends BaseRequest<Void> {
	private final static short requestCode = 10;

	private String accessToken;
	private String phoneNo;
	/**
	 * Null means no security code is sent. create leaves it null and the other two factories set
	 * it.
	 */
	private String securityType = null;
	private String securityCode;

	private PhoneVerifyRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static PhoneVerifyRequest create(Context context,
			String accessToken, String phoneNo) {

		return build(context, accessToken, phoneNo, null, null);
	}

	public static PhoneVerifyRequest createWithSecurityType1(Context context,
			String accessToken, String phoneNo, String securityCode) {

		return build(context, accessToken, phoneNo, "1", securityCode);
	}

	public static PhoneVerifyRequest createWithSecurityType2(Context context,
			String accessToken, String phoneNo, String securityCode) {

		return build(context, accessToken, phoneNo, "2", securityCode);
	}

	/**
	 * Private builder shared by every factory. When securityType is null, buildParams ignores
	 * securityCode.
	 */
	private static PhoneVerifyRequest build(Context context,
			String accessToken, String phoneNo, String securityType,
			String securityCode) {
		PhoneVerifyRequest req = new PhoneVerifyRequest(context, SdkConstants.activeApiUrl, AccountCache.getInstance());

		req.setRequestType(2);
		req.setRequestCode(requestCode);

		req.accessToken = accessToken;
		req.phoneNo = phoneNo;
		req.securityType = securityType;
		req.securityCode = securityCode;

		return req;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("AccessToken", accessToken);
		params.put("PhoneNo", phoneNo);
		// For example, create(ctx, t, p) yields {AccessToken: t, PhoneNo: p, SecurityType: "0"},
		// while createWithSecurityType2(ctx, t, p, c) yields SecurityType "2" plus SecurityCode c.
		if (securityType == null) {
			params.put("SecurityType", "0");
		} else {
			params.put("SecurityType", securityType);
			params.put("SecurityCode", securityCode);
		}
		return params;
	}

	@Override
	protected boolean parseResponse(AccountCache accountCache, int resultCode,
			Pair<String, Void> pair, JSONObject jo) {
		super.parseResponse(accountCache, resultCode, pair, jo);
		// A non-zero result still returns true, with the pair left as the base parse set it.
		if (resultCode == 0) {
			pair.first = "ok";
		}
		return true;
	}

	@Override
	protected String getUrl() {
		if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
			return SdkConstants.activeApiUrl;
		}
		return super.getUrl();
	}
}
