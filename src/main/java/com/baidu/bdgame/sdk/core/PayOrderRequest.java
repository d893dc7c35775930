package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays an order from the account's balance: the server answers with the order it paid.
 */
public class PayOrderRequest extends ResultRequest<PayOrderResult> {

    private PayOrderRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static PayOrderRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        PayOrderRequest request = new PayOrderRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 350);
        return request;
    }

    public static PayOrderRequest createAlternate(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        PayOrderRequest request = new PayOrderRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 351);
        return request;
    }

    public static PayOrderRequest createSecondary(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        PayOrderRequest request = new PayOrderRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 352);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, PayOrderResult> result,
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
        PayOrderResult data = new PayOrderResult();
        data.setOrderId(orderId);
        result.second = data;
        return true;
    }
}
