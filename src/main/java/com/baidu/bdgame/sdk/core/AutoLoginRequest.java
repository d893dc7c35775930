/*
 * Sends a caller-supplied JSON payload as a type-2 request with code 31, then turns the reply into
 * a type-0 session token stored on the account. buildParams returns the payload object itself,
 * unchanged. parseSession receives the reply JSON and fills the account only when both required
 * fields are present.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录。
 * 
 * 
 */
public class AutoLoginRequest extends BaseLoginTask {
	private final static short requestCode = 31;

	private JSONObject payload;

	private AutoLoginRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static AutoLoginRequest create(Context context, JSONObject payload) {
		AutoLoginRequest req = new AutoLoginRequest(context,
				SdkConstants.activeApiUrl, AccountCache.getInstance());

		req.setRequestType(2);
		req.setRequestCode(requestCode);

		req.payload = payload;

		return req;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache)
			throws JSONException {
		return payload;
	}

	@Override
	protected Pair<Boolean, String> parseSession(UserAccount account,
			JSONObject jo) {
		// Base parsing runs first and is not undone when a check below fails.
		super.parseSession(account, jo);

		// The pair starts as success. Each missing field flips it to false with an error message
		// and returns before any session is set.
		Pair<Boolean, String> pair = new Pair<Boolean, String>(true, null);
		String accountId = JsonUtil.getString(jo, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			pair.first = false;
			pair.second = missingFieldError("AccountID");
			return pair;
		}

		String autoLoginSign = JsonUtil.getString(jo, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
			pair.first = false;
			pair.second = missingFieldError("AutoLoginSign");
			return pair;
		}

		// Only a reply carrying both AccountID and AutoLoginSign reaches this point. The sign is
		// kept on the token next to the uid.
		Token session = new Token();
		session.setType(0);
		session.setUid(accountId);
		session.setSign(autoLoginSign);
		account.setSession(session);
		return pair;
	}
}
