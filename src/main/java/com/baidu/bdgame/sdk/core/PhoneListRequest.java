package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bank cards bound to the account for quick pay.
 */
public class PhoneListRequest extends ResultRequest<List<BoundCard>> {

    private PhoneListRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static PhoneListRequest create(Context context, ChannelItem<?> channel, String accessToken) {
        PhoneListRequest request = new PhoneListRequest(context, channel, null);
        request.setRequestType(2);
        request.setRequestCode((short) 369);
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, List<BoundCard>> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        List<BoundCard> cards = new ArrayList<BoundCard>();
        JSONArray list = content.optJSONArray("Cards");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                BoundCard card = new BoundCard();
                card.setBindId(JsonUtil.getString(item, "BindID"));
                card.setBankName(JsonUtil.getString(item, "BankName"));
                card.setCardNumber(JsonUtil.getString(item, "CardNo"));
                card.setPhone(JsonUtil.getString(item, "Phone"));
                cards.add(card);
            }
        }
        result.second = cards;
        return true;
    }
}
