package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a wallet order: the server answers with the order text for the wallet and its merchant id.
 */
public class OrderInfoRequest extends ResultRequest<OrderInfoResult> {

    private OrderInfoRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static OrderInfoRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        OrderInfoRequest request = new OrderInfoRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 355);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, OrderInfoResult> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        String orderId = JsonUtil.getString(content, "OrderID");
        if (TextUtils.isEmpty(orderId)) {
            result.first = missingFieldError("OrderID");
            return false;
        }
        OrderInfoResult data = new OrderInfoResult();
        data.setOrderId(orderId);
        data.setOrderInfo(JsonUtil.getString(content, "OrderInfo"));
        data.setSpId(JsonUtil.getString(content, "SpID"));
        result.second = data;
        return true;
    }
}
