/*
 * Builds the request that fetches the table of error descriptions keyed by error code, which
 * ErrorMessageResolver saves and later looks up.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ErrorDescRequest extends BaseRequest<JSONObject> {
    private static final short actCode = 14;

    private ErrorDescRequest(Context ctx, String url, AccountCache cache) {
        super(ctx, url, cache);
    }

    public static ErrorDescRequest create(Context ctx) {
        AccountCache cache = AccountCache.getInstance();
        ErrorDescRequest req = new ErrorDescRequest(ctx, SdkConstants.activeApiUrl, cache);
        req.setRequestType(0);
        req.setRequestCode(actCode);
        return req;
    }

    @Override
    protected boolean parseResponse(AccountCache cache, int flag, Pair<String, JSONObject> result, JSONObject data) {
        super.parseResponse(cache, flag, result, data);
        if (flag == 0) {
            // The table must arrive as a JSON object under ErrorDescList. Without it, result.first
            // gets the missing-field error and false is returned; with it, the result becomes
            // ("ok", table).
            JSONObject json = data.optJSONObject("ErrorDescList");
            if (json == null) {
                result.first = missingFieldError("ErrorDescList");
                return false;
            } else {
                result.first = "ok";
                result.second = json;
            }
        }
        // Flags other than 0 return true with the result unchanged from the base parse.
        return true;
    }

    @Override
    protected String getUrl() {
        if (TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return super.getUrl();
        } else {
            return SdkConstants.activeApiUrl;
        }
    }

}
