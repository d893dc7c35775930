package com.baidu.bdgame.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One pay channel of the cashier as the server lists it: its name (which says how it pays, e.g.
 * "BaiduPay", "BankCard", "BaiduBean"), the text shown, its id and type, the amounts it takes, and
 * what the channel kind adds (for a card channel, the card kind).
 */
public class ChannelItem<T> {

    private String name;
    private String displayName;
    private int payId;
    private int type;
    private long minAmount;
    private long maxAmount;
    private List<Long> amounts = new ArrayList<Long>();
    private T order;

    public static <T> ChannelItem<T> parse(JSONObject json) {
        ChannelItem<T> item = new ChannelItem<T>();
        item.fill(json);
        return item;
    }

    protected void fill(JSONObject json) {
        name = json.optString("Name");
        displayName = json.optString("DisplayName", name);
        payId = json.optInt("PayID");
        type = json.optInt("Type");
        minAmount = json.optLong("MinAmount");
        maxAmount = json.optLong("MaxAmount");
        JSONArray list = json.optJSONArray("Amounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            amounts.add(list.optLong(i));
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPayId() {
        return payId;
    }

    public int getType() {
        return type;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public T getOrder() {
        return order;
    }

    public void setOrder(T order) {
        this.order = order;
    }
}
