/*
 * Builds the request for the application configuration and turns a successful reply into an
 * AppConfig after checking that its required fields are present.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigRequest extends BaseRequest<AppConfig> {
    private static final short actCode = 23;

    private ConfigRequest(Context ctx, String url, AccountCache cache) {
        super(ctx, url, cache);
    }

    public static ConfigRequest create(Context ctx) {
        AccountCache cache = AccountCache.getInstance();
        ConfigRequest req = new ConfigRequest(ctx, SdkConstants.activeApiUrl, cache);
        req.setRequestType(0);
        req.setRequestCode(actCode);
        return req;
    }

    @Override
    protected boolean parseResponse(AccountCache cache, int flag, Pair<String, AppConfig> result, JSONObject data) {
        super.parseResponse(cache, flag, result, data);
        // Only flag 0 leads to validation; any other flag returns true with the result as the base
        // parse left it. A failed check stores the missing key's error text in result.first and
        // returns false.
        if (flag == 0) {
            Pair<Boolean, String> validated = AppConfig.validate(getContext(), data);
            if (validated.first == Boolean.FALSE) {
                result.first = invalidFieldError(validated.second);
                return false;
            } else {
                result.second = new AppConfig(data);
            }
        }
        return true;
    }

    @Override
    protected String getUrl() {
        // Uses the shared activeApiUrl when it is set, otherwise the base class URL.
        if (TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return super.getUrl();
        } else {
            return SdkConstants.activeApiUrl;
        }
    }
}
