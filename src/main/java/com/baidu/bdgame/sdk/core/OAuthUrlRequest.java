/*
 * Asks the API, using method 0 and command 7, for the third-party login page of one platform.
 * create stores the platform type and OAuth version, and buildParams sends them as
 * ThirdPlatformType and OAuthVersion. parseResponse turns a code 0 reply into a ThirdPartyConfig
 * holding the login and callback URLs. getUrl sends the request to the active API URL whenever
 * that is non-empty.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度账号API，底层API，第三方登录链接请求。
 *
 */
public class OAuthUrlRequest extends BaseRequest<ThirdPartyConfig> {

    private static final short REQUEST_CODE_OAUTH = 7;
    
    /**
     * Sent as ThirdPlatformType and copied into the resulting config's type, so the config names
     * what was asked for.
     */
    private String platformType;
    /**
     * May be null or empty; buildParams then sends the default instead.
     */
    private String oauthVersion;

    private OAuthUrlRequest(Context context, String url, AccountCache accountCache) {
        super(context, url, accountCache);
    }
    
    public static OAuthUrlRequest create(Context context, String platformType, String oauthVersion) {
        OAuthUrlRequest request = new OAuthUrlRequest(context, SdkConstants.activeApiUrl, 
                AccountCache.getInstance());
        request.setRequestType(0);
        request.setRequestCode(REQUEST_CODE_OAUTH);
        request.platformType = platformType;
        request.oauthVersion = oauthVersion;
        return request;
    }

    /**
     * When no OAuth version is given, "2" is sent.
     */
    @Override
    protected JSONObject buildParams(AccountCache info) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("ThirdPlatformType", platformType);

        if (!TextUtils.isEmpty(oauthVersion)) {
            params.put("OAuthVersion", oauthVersion);
        } else {
            params.put("OAuthVersion", "2");
        }
        return params;
    }

    /**
     * On code 0, LoginUrl and CallbackUrl are both required. The config records the platform type
     * that was requested.
     */
    @Override
    protected boolean parseResponse(AccountCache accountCache, int returnCode,
                                   Pair<String, ThirdPartyConfig> response, JSONObject contentObject) {
        // The base result is ignored, so parsing continues whatever it returned.
        super.parseResponse(accountCache, returnCode, response, contentObject);
            // Non-zero codes fall through and return true, leaving the response as the base class
            // left it.
            if (returnCode == 0) {
                final String url = JsonUtil.getString(contentObject, "LoginUrl");
                if (TextUtils.isEmpty(url)) {
                    // Returning false with only first set means no config is produced for this
                    // reply.
                    response.first = missingFieldError("LoginUrl");
                    return false;
                }
                final String callbackUrl = JsonUtil.getString(contentObject, "CallbackUrl");
                if (TextUtils.isEmpty(callbackUrl)) {
                    response.first = missingFieldError("CallbackUrl");
                    return false;
                }
                ThirdPartyConfig info = new ThirdPartyConfig();
                info.setType(platformType);
                info.setCallback(callbackUrl);
                info.setUrl(url);

                // "ok" in first marks success, as in the other requests of this package.
                response.first = "ok";
                response.second = info;
            }
        return true;
    }
    
    @Override
    protected String getUrl() {
        // Checked on each call, so a URL set after create is still used; null or empty falls back
        // to the base URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
