package com.baidu.bdgame.sdk.core;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions and vouchers that apply to a payment: their ids (sent with the order), and the
 * way the balance pays (1 the balance alone, 2 the balance and a channel).
 */
public class ActionInfo {

    private final List<String> ids = new ArrayList<String>();
    private int payType;

    /** Parses {"ActionIDs":[...],"PayType":n}; an unreadable text gives an empty info. */
    public static ActionInfo parse(String text) {
        ActionInfo info = new ActionInfo();
        try {
            JSONObject json = new JSONObject(text);
            JSONArray list = json.optJSONArray("ActionIDs");
            for (int i = 0; list != null && i < list.length(); i++) {
                info.add(list.optString(i));
            }
            info.payType = json.optInt("PayType");
        } catch (Exception e) {
            Logger.warn(ActionInfo.class, "ActionInfo format error");
        }
        return info;
    }

    /** A voucher's action: its id is the text itself. */
    public static ActionInfo parseVoucherAction(String text) {
        ActionInfo info = new ActionInfo();
        info.add(text);
        return info;
    }

    public void add(String id) {
        if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
            ids.add(id);
        }
    }

    public void merge(ActionInfo other) {
        for (String id : other.ids) {
            add(id);
        }
    }

    public List<String> getIds() {
        return ids;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public JSONArray toJson() {
        return new JSONArray(ids);
    }
}
