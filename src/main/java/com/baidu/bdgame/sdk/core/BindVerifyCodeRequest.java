/*
 * Sends an access token and the user name to bind as a type-2 request. create uses code 21 and
 * createSecondary uses code 38, and the two factories differ only in that code. The reply is
 * reduced to "ok" on result code 0. The URL is the active API URL unless that is empty.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定帐号。
 * 
 */
public class BindVerifyCodeRequest extends BaseRequest<Void> {
	private String accessToken;
	private String bindUserName;

	private BindVerifyCodeRequest(Context context) {
		super(context, SdkConstants.activeApiUrl, AccountCache.getInstance());
	}

	public static BindVerifyCodeRequest create(Context context, String accessToken, String bindUserName) {
		BindVerifyCodeRequest req = new BindVerifyCodeRequest(context);
		// Code 21 here against 38 in createSecondary is the only thing that tells the two requests
		// apart on the server side.
		req.setRequestCode((short)21);
		req.setRequestType(2);

		req.accessToken = accessToken;
		req.bindUserName = bindUserName;

		return req;
	}

	public static BindVerifyCodeRequest createSecondary(Context context, String accessToken, String bindUserName) {
		BindVerifyCodeRequest req = new BindVerifyCodeRequest(context);
		req.setRequestCode((short)38);
		req.setRequestType(2);

		req.accessToken = accessToken;
		req.bindUserName = bindUserName;

		return req;
	}

	@Override
	protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, Void> pair, JSONObject jo) {
		// Returns true for every result code, and only code 0 fills in "ok".
		super.parseResponse(accountCache, resultCode, pair, jo);
		if (resultCode == 0) {
			pair.first = "ok";
		}
		return true;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
		JSONObject jo = new JSONObject();
		// Android's JSONObject.put with a null value removes the key, so a null token or name is
		// left out of the request instead of being sent as null.
		jo.put("AccessToken", accessToken);
		jo.put("BindUserName", bindUserName);
		return jo;
	}

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }

}
