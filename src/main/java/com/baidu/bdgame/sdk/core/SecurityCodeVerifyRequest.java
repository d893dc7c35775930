/*
 * Sends an access token and a security code to the active API endpoint. create fills a request of
 * type 2 and code 17, buildParams posts the two values as the JSON fields AccessToken and
 * SecurityCode, and parseResponse marks success with "ok".
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeVerifyRequest extends BaseRequest<Void> {

    private static final short requestCode = 17;

    // 帐号信息
    private String accessToken;

    // 安全码
    private String securityCode;

    /**
     * The token and code are set after construction, so they are in place before buildParams can
     * be called on the returned request.
     */
    public static SecurityCodeVerifyRequest create(Context context, String token, String securityCode) {
        SecurityCodeVerifyRequest request = new SecurityCodeVerifyRequest(context, SdkConstants.activeApiUrl, AccountCache.getInstance());

        request.setRequestType(2);
        request.setRequestCode(requestCode);
        request.accessToken = token;
        request.securityCode = securityCode;

        return request;
    }

    private SecurityCodeVerifyRequest(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {
        JSONObject localJSONObject = new JSONObject();

        localJSONObject.put("AccessToken", accessToken);
        localJSONObject.put("SecurityCode", securityCode);

        return localJSONObject;
    }

    @Override
    protected boolean parseResponse(AccountCache cache, int resultCode, Pair<String, Void> resultPair,
                                   JSONObject content) {
        // Base parsing runs first; only result 0 sets "ok", and true is returned for every code,
        // so callers must check the result code, not the return value.
        super.parseResponse(cache, resultCode, resultPair, content);

        if (resultCode == 0) {
            resultPair.first = "ok";
        }

        return true;
    }

    @Override
    protected String getUrl() {
        // Reads the constant on each call, so an empty activeApiUrl falls back to the base URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }

}
