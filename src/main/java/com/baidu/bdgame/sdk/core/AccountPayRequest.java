package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays from a Baidu account with its SMS password: the server makes the order and sends an SMS code.
 */
public class AccountPayRequest extends ResultRequest<PayOrder> {

    private String account;
    private String password;
    private String phone;
    private String smsCode;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    private AccountPayRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static AccountPayRequest create(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        AccountPayRequest request = new AccountPayRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 365);
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = super.buildParams(accountCache);
        params.put("Account", account);
        params.put("Password", password);
        params.put("Phone", phone);
        params.put("SmsCode", smsCode);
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
