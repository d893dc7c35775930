/*
 * Builds and parses the action list query. create sets request type 2, command 308 and the token,
 * and buildParams sends only AccessToken. On success, parseResponse builds an ActionListResult
 * from the action type, the optional action info and the activity entries. getUrl prefers a
 * non-empty activeFallbackUrl at send time.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action list request (command 308). Returns an action type, an optional action info and a list of
 * activities.
 */
public class ActionListRequest extends BaseRequest<ActionListResult> {

    private String accessToken;

    private ActionListRequest(Context appContext, String url, AccountCache ac) {
        super(appContext, url, ac);
    }

    public static ActionListRequest create(
            Context appContext, String accessToken) {

        ActionListRequest request = new ActionListRequest(
                appContext, SdkConstants.activeFallbackUrl, AccountCache.getInstance());

        request.setRequestType(2);
        request.setRequestCode((short) 308);
        request.accessToken = accessToken;

        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache currentAc,
                                    int resultCode, Pair<String, ActionListResult> result, JSONObject data) {
        // A non-zero code passes through unparsed, and result.second is left unset.
        if (resultCode != 0) {
            return true;
        }

        ActionListResult listResult = new ActionListResult();

        // Parse ActionType
        String actionTypeStr = JsonUtil.getString(data, "ActionType");
        // A missing ActionType is reported as missing. Text that is present but not numeric is
        // reported as invalid by the catch below.
        if (TextUtils.isEmpty(actionTypeStr)) {
            result.first = missingFieldError("ActionType");
            return false;
        }

        // ActionType values 0..3 are kept. Other integers fall back to 0, and only non-numeric
        // text fails the parse.
        try {
            int type = Integer.parseInt(actionTypeStr);
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    listResult.setActionType(type);
                    break;
                // For example, "7" or "-1" both become action type 0.
                default:
                    listResult.setActionType(0);
                    break;
            }
        } catch (Exception e) {
            result.first = invalidFieldError("ActionType");
            return false;
        }

        // Parse ActionInfo
        String actionObj = JsonUtil.getString(data, "ActionInfo");
        // ActionInfo is optional; when it is missing, getActionInfo() returns null.
        if (!TextUtils.isEmpty(actionObj)) {
            ActionInfo actionInfo = ActionInfo.parse(actionObj);
            listResult.setActionInfo(actionInfo);
        }

        // optJSONArray returns null when the value is absent or is not an array, so both cases
        // give an empty list.
        JSONArray activityListArr = data.optJSONArray("ActivityList");

        // The list is always set, and is empty when ActivityList is missing.
        List<ActivityInfo> activityInfoList = new ArrayList<ActivityInfo>(2);
        if (activityListArr != null) {
            for (int i = 0; i < activityListArr.length(); ++i) {
                JSONObject obj = activityListArr.optJSONObject(i);
                // Non-object entries are skipped, but an entry with no name fails the whole
                // response.
                if (obj == null) {
                    continue;
                }

                // Parse ActivityName
                String activityName = JsonUtil.getString(obj, "ActivityName");
                // An absent name is reported as invalid, not missing, unlike ActionType above.
                if (TextUtils.isEmpty(activityName)) {
                    result.first = invalidFieldError("ActivityName");
                    return false;
                }

                // Parse ActivityUrl
                String activityUrl = JsonUtil.getString(obj, "ActivityUrl");

                ActivityInfo activityInfo = new ActivityInfo();
                activityInfo.setName(activityName);
                activityInfo.setUrl(activityUrl);

                activityInfoList.add(activityInfo);
            }
        }

        listResult.setActivityList(activityInfoList);
        // The result is set only after every entry parses, so any failure leaves result.second
        // unset.
        result.second = listResult;
        return true;
    }

    @Override
    protected JSONObject buildParams(AccountCache currentAc) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        return params;
    }

    @Override
    protected String getUrl() {
        // A non-empty activeFallbackUrl is read here at send time and overrides the URL given in
        // create.
        if (!TextUtils.isEmpty(SdkConstants.activeFallbackUrl)) {
            return SdkConstants.activeFallbackUrl;
        } else {
            return super.getUrl();
        }
    }

}
