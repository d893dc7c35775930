package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the account's orders between two times.
 */
public class OrderDetailRequest extends BaseRequest<OrderDetailResponse> {

    private String accessToken;
    private String startTime;
    private String endTime;
    private String pageNumber;
    private String pageId;

    private OrderDetailRequest(Context context) {
        super(context, SdkConstants.activeFallbackUrl, AccountCache.getInstance());
    }

    public static OrderDetailRequest create(Context context, String accessToken, String startTime, String endTime,
                            int pageNumber, int pageId) {
        OrderDetailRequest request = new OrderDetailRequest(context);
        request.setRequestType(2);
        request.setRequestCode((short) 371);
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
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, OrderDetailResponse> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        List<OrderDetailItem> items = new ArrayList<OrderDetailItem>();
        JSONArray list = content.optJSONArray("Items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                OrderDetailItem entry = new OrderDetailItem();
                entry.setName(JsonUtil.getString(item, "Name"));
                entry.setMoney(JsonUtil.getString(item, "Money"));
                entry.setTime(JsonUtil.getString(item, "Time"));
                entry.setStatus(JsonUtil.getString(item, "Status"));
                entry.setItemName(JsonUtil.getString(item, "ItemName"));
                entry.setPayName(JsonUtil.getString(item, "PayName"));
                entry.setOrderNo(JsonUtil.getString(item, "OrderNo"));
                items.add(entry);
            }
        }
        OrderDetailResponse response = new OrderDetailResponse();
        response.setItems(items);
        result.second = response;
        return true;
    }
}
