package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the bean balance's changes between two times.
 */
public class BeanDetailRequest extends BaseRequest<BeanDetailResponse> {

    private String accessToken;
    private String startTime;
    private String endTime;
    private String pageNumber;
    private String pageId;

    private BeanDetailRequest(Context context) {
        super(context, SdkConstants.activeFallbackUrl, AccountCache.getInstance());
    }

    public static BeanDetailRequest create(Context context, String accessToken, String startTime, String endTime,
                            String pageNumber, String pageId) {
        BeanDetailRequest request = new BeanDetailRequest(context);
        request.setRequestType(2);
        request.setRequestCode((short) 370);
        request.accessToken = accessToken;
        request.startTime = startTime;
        request.endTime = endTime;
        request.pageNumber = String.valueOf(pageNumber);
        request.pageId = String.valueOf(pageId);
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("PageNumber", pageNumber);
        params.put("PageID", pageId);
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, BeanDetailResponse> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        List<BeanDetailItem> items = new ArrayList<BeanDetailItem>();
        JSONArray list = content.optJSONArray("Items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                BeanDetailItem entry = new BeanDetailItem();
                entry.setName(JsonUtil.getString(item, "Name"));
                entry.setTime(JsonUtil.getString(item, "Time"));
                entry.setOrderNo(JsonUtil.getString(item, "OrderNo"));
                entry.setType(item.optInt("Type"));
                entry.setAmount(JsonUtil.getString(item, "Amount"));
                entry.setMoney(JsonUtil.getString(item, "Money"));
                entry.setBeanAmount(JsonUtil.getString(item, "BeanAmount"));
                items.add(entry);
            }
        }
        BeanDetailResponse response = new BeanDetailResponse();
        response.setItems(items);
        result.second = response;
        return true;
    }
}
