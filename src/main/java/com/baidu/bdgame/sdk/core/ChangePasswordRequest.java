/*
 * Sends the access token together with the old and new passwords as a type-2 request with code 13,
 * and maps result code 0 to "ok". Because the constructor is private, create is the only way to
 * build one, so all three fields are set before the base class asks for parameters.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码。
 * 
 */
public class ChangePasswordRequest extends BaseRequest<Void> {

	private final static short requestCode = 13;

	private String accessToken;
	private String oldPassword;
	private String newPassword;

	private ChangePasswordRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static ChangePasswordRequest create(Context context,
			String accessToken, String oldPassword, String newPassword) {
		ChangePasswordRequest req = new ChangePasswordRequest(context, SdkConstants.activeApiUrl, AccountCache.getInstance());

		req.setRequestType(2);
		req.setRequestCode(requestCode);

		req.accessToken = accessToken;
		req.oldPassword = oldPassword;
		req.newPassword = newPassword;

		return req;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
		JSONObject params = new JSONObject();
		// A null argument drops its key, because JSONObject.put with a null value removes the
		// mapping.
		params.put("AccessToken", accessToken);
		params.put("OldPassword", oldPassword);
		params.put("NewPassword", newPassword);
		return params;
	}

	@Override
	protected boolean parseResponse(AccountCache accountCache, int resultCode,
			Pair<String, Void> pair, JSONObject jo) {
		super.parseResponse(accountCache, resultCode, pair, jo);
		// Any non-zero result leaves the pair as the base parse set it, yet the method still
		// returns true.
		if (resultCode == 0) {
			pair.first = "ok";
		}
		return true;
	}

	@Override
	protected void onResult(int resultCode,
			String desc, Void obj) {
		// Adds nothing to the base handling: the result code, description and Void result pass
		// straight through.
		super.onResult(resultCode, desc, obj);
	}

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
