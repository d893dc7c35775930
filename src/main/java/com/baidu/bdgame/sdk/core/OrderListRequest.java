package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the orders that the account made for the game.
 */
public class OrderListRequest extends ResultRequest<OrderListResult> {

    private OrderListRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static OrderListRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        OrderListRequest request = new OrderListRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 353);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, OrderListResult> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        List<OrderInfo> orders = new ArrayList<OrderInfo>();
        JSONArray list = content.optJSONArray("Orders");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                orders.add(OrderStatusRequest.parseOrder(item));
            }
        }
        OrderListResult data = new OrderListResult();
        data.setOrders(orders);
        result.second = data;
        return true;
    }
}
