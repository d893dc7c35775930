package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the server's order for the game's order.
 */
public class CreatePayOrderRequest extends ResultRequest<CreatePayOrderResult> {

    private CreatePayOrderRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static CreatePayOrderRequest create(Context context, OrderInfo2 order) {
        CreatePayOrderRequest request = new CreatePayOrderRequest(context, null, order);
        request.setRequestType(2);
        request.setRequestCode((short) 360);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, CreatePayOrderResult> result,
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
        CreatePayOrderResult data = new CreatePayOrderResult();
        data.setOrderId(orderId);
        result.second = data;
        return true;
    }
}
