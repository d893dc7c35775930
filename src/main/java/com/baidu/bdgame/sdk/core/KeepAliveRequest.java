/*
 * Builds a keep-alive request that posts the stored access token as "AccessToken" to the active
 * API URL, with request type 2 and code 0xf. The create factory sets all three before returning,
 * and buildParams reads the token when the request is built.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepAliveRequest extends BaseRequest<Void> {
	
	private static final short typeCode = 0xf;

	private String accessToken;
	
	private KeepAliveRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static KeepAliveRequest create(Context context, String accessToken) {
		final KeepAliveRequest request = new KeepAliveRequest(context,
				SdkConstants.activeApiUrl, AccountCache.getInstance());
		request.setRequestType(2);
		request.setRequestCode(typeCode);
		
		request.accessToken = accessToken;
		
		return request;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache)
			throws JSONException {
		JSONObject params = new JSONObject();

		params.put("AccessToken", accessToken);
		
		return params;
	}

	@Override
	protected boolean parseResponse(AccountCache accountCache, final int state,
			Pair<String, Void> pair, JSONObject resultJob) {
		super.parseResponse(accountCache, state, pair, resultJob);
		// Only state 0 marks the pair "ok"; true is returned for every state.
		if (state == 0) {
			pair.first = "ok";
		} 
		
		return true;
	}
	
	
	@Override
	protected String getUrl() {
		// Falls back to the base URL when activeApiUrl is null or empty.
		if (!TextUtils.isEmpty(SdkConstants.activeApiUrl))
			return SdkConstants.activeApiUrl;
		else 
			return super.getUrl();
	}

}
