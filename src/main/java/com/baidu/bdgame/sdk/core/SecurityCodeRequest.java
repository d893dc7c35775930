/*
 * Requests security information for an access token as a type-2 request with code 18. Result code
 * 0 with a non-empty SecurityInfo string yields "ok" and a SecurityInfo tagged TYPE_REGISTER. Any
 * other reply leaves the pair as the base parse set it, and the method still returns true.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeRequest extends BaseRequest<SecurityInfo> {
	private final static short requestCode = 18;

	private String accessToken;

	private SecurityCodeRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static SecurityCodeRequest create(Context context, String accessToken) {
		SecurityCodeRequest req = new SecurityCodeRequest(context,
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
			// A zero result with an empty or absent SecurityInfo string sets neither "ok" nor a
			// result object.
			if (!TextUtils.isEmpty(info)) {
				pair.first = "ok";
				SecurityInfo securityInfo = new SecurityInfo();
				securityInfo.setInfo(info);
				// TYPE_REGISTER marks this info as coming from code 18, which tells it apart from
				// the TYPE_LOGIN info built by the code-16 request.
				securityInfo.setType(SecurityInfo.TYPE_REGISTER);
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
