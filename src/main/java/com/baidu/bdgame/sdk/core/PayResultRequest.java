package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a bank-card order: the server answers with the trade number for UnionPay.
 */
public class PayResultRequest extends ResultRequest<PayResultResponse> {

    private PayResultRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static PayResultRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        PayResultRequest request = new PayResultRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 357);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, PayResultResponse> result,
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
        PayResultResponse data = new PayResultResponse();
        data.setOrderId(orderId);
        data.setTradeNo(JsonUtil.getString(content, "TradeNo"));
        result.second = data;
        return true;
    }
}
