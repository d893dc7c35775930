package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms a quick-pay order with the SMS code that the phone got.
 */
public class ConfirmPayOrderRequest extends ResultRequest<Void> {

    private PayOrder payOrder;
    private String code;

    private ConfirmPayOrderRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static ConfirmPayOrderRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order, PayOrder payOrder, String accessToken, String code) {
        ConfirmPayOrderRequest request = new ConfirmPayOrderRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 367);
        request.payOrder = payOrder;
        request.code = code;
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = super.buildParams(accountCache);
        params.put("OrderID", payOrder.getOrderId());
        params.put("SmsCode", code);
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
