/*
 * Builds a type-2 request with code 9 that sends a single access token to the active API URL and
 * reports "ok" when the server answers with result code 0. The private constructor means create is
 * the only way to get an instance, so the token is set before the base class calls buildParams and
 * parseResponse.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest<Void> {

	private final static short requestCode = 9;
	private String accessToken;

	private AccessTokenRequest(Context context, String url,
			AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static AccessTokenRequest create(Context context, String accessToken) {
		AccessTokenRequest req = new AccessTokenRequest(context,
				SdkConstants.activeApiUrl, AccountCache.getInstance());

		req.setRequestType(2);
		req.setRequestCode(requestCode);

		req.accessToken = accessToken;

		return req;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("AccessToken", accessToken);
		return params;
	}

	@Override
	protected boolean parseResponse(AccountCache accountCache, int resultCode,
			Pair<String, Void> pair, JSONObject jo) {
		// The base parse runs first. After it, only result code 0 writes "ok", and true is
		// returned for every result code.
		super.parseResponse(accountCache, resultCode, pair, jo);
		if (resultCode == 0) {
			pair.first = "ok";
		}
		return true;
	}

	@Override
	protected String getUrl() {
		// An empty active API URL falls back to the URL chosen by the base class.
		if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
			return SdkConstants.activeApiUrl;
		}
		return super.getUrl();
	}

}
