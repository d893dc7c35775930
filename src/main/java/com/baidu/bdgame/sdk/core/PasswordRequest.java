/*
 * Sends a pay password together with an access token, using one of three factories that differ
 * only in request code: 306, 307 or 368, each with request type 2. buildParams puts both values
 * into the JSON body, and parseResponse accepts any reply without reading it. getUrl prefers
 * SdkConstants.activeFallbackUrl whenever it is non-empty.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRequest extends BaseRequest<Void> {

    private String accessToken;
    private String payPassword;

    /**
     * Private, so the three factories are the only way in; each passes activeFallbackUrl and the
     * AccountCache singleton to the base class.
     */
    private PasswordRequest(Context appContext, String url, AccountCache ac) {
        super(appContext, url, ac);
    }

    public static PasswordRequest createSetPassword(
            Context appContext, String accessToken, String payPassword) {

        PasswordRequest request = new PasswordRequest(
                appContext, SdkConstants.activeFallbackUrl, AccountCache.getInstance());

        request.setRequestType(2);
        request.setRequestCode((short) 306);
        request.payPassword = payPassword;
        request.accessToken = accessToken;

        return request;
    }

    public static PasswordRequest createChangePassword(
            Context appContext, String accessToken, String payPassword) {

        PasswordRequest request = new PasswordRequest(
                appContext, SdkConstants.activeFallbackUrl, AccountCache.getInstance());

        request.setRequestType(2);
        request.setRequestCode((short) 307);
        request.payPassword = payPassword;
        request.accessToken = accessToken;

        return request;
    }

    public static PasswordRequest createResetPassword(
            Context appContext, String accessToken, String payPassword) {

        PasswordRequest request = new PasswordRequest(
                appContext, SdkConstants.activeFallbackUrl, AccountCache.getInstance());

        request.setRequestType(2);
        request.setRequestCode((short) 368);
        request.payPassword = payPassword;
        request.accessToken = accessToken;

        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache currentAc,
                                    int resultCode, Pair<String, Void> result, JSONObject data) {
        // Returns true for every result code and leaves result untouched, so outcome handling
        // rests on the base class and the caller's callback.
        return true;
    }

    @Override
    protected JSONObject buildParams(AccountCache currentAc) throws JSONException {
        JSONObject params = new JSONObject();
        // With org.json, putting a null value removes the key, so a null password or token is left
        // out of the body instead of being sent as null.
        params.put("PayPassword", payPassword);
        params.put("AccessToken", accessToken);
        return params;
    }

    @Override
    protected String getUrl() {
        // The static URL is read on every call, so a change made after construction is picked up;
        // when it is null or empty, super.getUrl() decides.
        if (!TextUtils.isEmpty(SdkConstants.activeFallbackUrl)) {
            return SdkConstants.activeFallbackUrl;
        } else {
            return super.getUrl();
        }
    }

}
