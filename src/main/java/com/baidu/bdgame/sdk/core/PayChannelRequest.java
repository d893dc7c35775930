package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which channels the cashier offers for the order.
 */
public class PayChannelRequest extends ResultRequest<PayChannelList> {

    private PayChannelRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static PayChannelRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        PayChannelRequest request = new PayChannelRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 356);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, PayChannelList> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        PayChannelList list = new PayChannelList();
        JSONArray categories = content.optJSONArray("Categories");
        if (categories == null) {
            result.first = missingFieldError("Categories");
            return false;
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category != null) {
                list.getCategories().add(ChannelList.parse(category));
            }
        }
        result.second = list;
        return true;
    }
}
