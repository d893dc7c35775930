package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays with a bound card: the server makes the order and sends the card's phone an SMS code.
 */
public class PhonePayRequest extends ResultRequest<PayOrder> {

    private BoundCard card;

    private PhonePayRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static PhonePayRequest create(Context context, BoundCard card, ChannelItem<?> channel, OrderInfo2 order) {
        PhonePayRequest request = new PhonePayRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 363);
        request.card = card;
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = super.buildParams(accountCache);
        params.put("BindID", card.getBindId());
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, PayOrder> result,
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
        PayOrder data = new PayOrder();
        data.setOrderId(orderId);
        data.setPhone(JsonUtil.getString(content, "Phone"));
        result.second = data;
        return true;
    }
}
