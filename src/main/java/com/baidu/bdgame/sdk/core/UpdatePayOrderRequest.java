package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to send a quick-pay order's SMS code again.
 */
public class UpdatePayOrderRequest extends ResultRequest<Void> {

    private PayOrder payOrder;

    private UpdatePayOrderRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static UpdatePayOrderRequest create(Context context, ChannelItem<?> channel, PayOrder payOrder,
                                               String accessToken) {
        UpdatePayOrderRequest request = new UpdatePayOrderRequest(context, channel, null);
        request.setRequestType(2);
        request.setRequestCode((short) 366);
        request.payOrder = payOrder;
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = super.buildParams(accountCache);
        params.put("OrderID", payOrder.getOrderId());
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, Void> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        result.first = "ok";
        return true;
    }
}
