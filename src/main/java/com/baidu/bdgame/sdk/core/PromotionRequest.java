package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the promotions that apply to the account's payments.
 */
public class PromotionRequest extends BaseRequest<PromotionResult> {

    private String accessToken;

    private PromotionRequest(Context context) {
        super(context, SdkConstants.activeFallbackUrl, AccountCache.getInstance());
    }

    public static PromotionRequest create(Context context, String accessToken) {
        PromotionRequest request = new PromotionRequest(context);
        request.setRequestType(2);
        request.setRequestCode((short) 309);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, PromotionResult> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
        JSONArray list = content.optJSONArray("ActivityList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                ActivityInfo info = new ActivityInfo();
                info.setName(JsonUtil.getString(item, "ActivityName"));
                info.setUrl(JsonUtil.getString(item, "ActivityUrl"));
                activities.add(info);
            }
        }
        PromotionResult data = new PromotionResult();
        data.setActivities(activities);
        result.second = data;
        return true;
    }
}
