/*
 * Logs in with another platform's OAuth data by sending the platform type, the OAuth parameters
 * and an OAuth version as a type-2 request with code 47. A successful reply with an AccountID
 * becomes a type-2 session on the account, marked third-party and with no sign. Result codes 37100
 * and 37101 instead put a LoginInfo in the pair's second slot, carrying the reply's access token,
 * account type 2, and an alert title and body.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginRequest extends BaseLoginTask {

	private final static short requestCode = 47;

	private String thirdPlatformType;
	private String oAuthParams;
	private String oAuthVersion;

	private ThirdPartyLoginRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static ThirdPartyLoginRequest create(Context context,
			String thirdPlatformType, String oAuthParams, String oAuthVersion) {
		ThirdPartyLoginRequest req = new ThirdPartyLoginRequest(context,
				SdkConstants.activeApiUrl, AccountCache.getInstance());

		req.setRequestType(2);
		req.setRequestCode(requestCode);

		req.thirdPlatformType = thirdPlatformType;
		req.oAuthParams = oAuthParams;
		req.oAuthVersion = oAuthVersion;

		return req;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("ThirdPlatformType", this.thirdPlatformType);
		params.put("OAuthParams", this.oAuthParams);
		// A null or empty version is sent as "2".
		if (!TextUtils.isEmpty(this.oAuthVersion)) {
			params.put("OAuthVersion", this.oAuthVersion);
		} else {
			params.put("OAuthVersion", "2");
		}
		return params;
	}

	@Override
	protected Pair<Boolean, String> parseSession(UserAccount account,
			JSONObject jo) {
		super.parseSession(account, jo);

		Pair<Boolean, String> pair = new Pair<Boolean, String>(true, null);
		String accountId = JsonUtil.getString(jo, "AccountID");
		// Without an AccountID the pair turns false with an error, and the account is given no
		// session.
		if (TextUtils.isEmpty(accountId)) {
			pair.first = false;
			pair.second = missingFieldError("AccountID");
			return pair;
		}

		Token session = new Token();
		session.setType(2);
		session.setUid(accountId);
		// Unlike the auto-login token, this session has no sign, and only the uid identifies it.
		session.setSign(null);
		account.setThirdParty(true);
		account.setSession(session);
		return pair;
	}

	@Override
	protected boolean handleResult(AccountCache accountCache,
			int resultCode, Pair<String, Object> pair, JSONObject jo) {
		// Every result code returns true. Only 37100 and 37101 fill the pair, and any other code
		// leaves it as it was.
		switch (resultCode) {
		case 37100:
		case 37101: {
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccessToken(JsonUtil.getString(jo, "AccessToken"));
			// The username stays null because the only identity here is the access token taken
			// from the reply.
			loginInfo.setUsername(null);
			loginInfo.setAccountType(2);
			AlertInfo alertInfo = new AlertInfo();
			alertInfo.setTitle(JsonUtil.getString(jo, "AlertMessageTitle"));
			alertInfo.setBody(JsonUtil.getString(jo, "AlertMessageBody"));
			loginInfo.setAlert(alertInfo);
			pair.second = loginInfo;
			break;
		}
		}
		return true;
	}
}
