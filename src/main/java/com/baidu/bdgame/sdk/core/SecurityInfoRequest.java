/*
 * Requests security information for an access token as a type-2 request with code 16. It has the
 * same shape as the code-18 request, but it tags the result TYPE_LOGIN. Only result code 0 with a
 * non-empty SecurityInfo string sets "ok" and the result object, and the method returns true in
 * every case.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityInfoRequest extends BaseRequest<SecurityInfo> {
	private final static short requestCode = 16;

	private String accessToken;

	private SecurityInfoRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static SecurityInfoRequest create(Context context, String accessToken) {
		SecurityInfoRequest req = new SecurityInfoRequest(context,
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
			Pair<String, SecurityInfo> pair, JSONObject jo) {
		super.parseResponse(accountCache, resultCode, pair, jo);
		if (resultCode == 0) {
			String info = JsonUtil.getString(jo, "SecurityInfo");
			// With an empty or missing SecurityInfo string, neither "ok" nor a SecurityInfo is
			// set, even on result code 0.
			if (!TextUtils.isEmpty(info)) {
				pair.first = "ok";
				SecurityInfo securityInfo = new SecurityInfo();
				securityInfo.setInfo(info);
				// This tag is the only difference between this result and the TYPE_REGISTER info
				// produced by request code 18.
				securityInfo.setType(SecurityInfo.TYPE_LOGIN);
				pair.second = securityInfo;
			}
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
