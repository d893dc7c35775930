package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the platform's announcements; the answer's content is kept as it is.
 */
public class ActivityRequest extends BaseRequest<JSONObject> {

    private ActivityRequest(Context context) {
        super(context, SdkConstants.activeApiUrl, AccountCache.getInstance());
    }

    public static ActivityRequest create(Context context) {
        ActivityRequest request = new ActivityRequest(context);
        request.setRequestType(0);
        request.setRequestCode((short) 26);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, JSONObject> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode == 0) {
            result.second = content;
        }
        return true;
    }
}
