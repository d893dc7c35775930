package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays from a bank account: the server answers with the order it made.
 */
public class BankPayRequest extends ResultRequest<PayResult> {

    private String bankAccount;
    private String bankPassword;

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setBankPassword(String bankPassword) {
        this.bankPassword = bankPassword;
    }

    private BankPayRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, channel, order);
    }

    public static BankPayRequest create(Context context, ChannelItem<BankChannel> channel, OrderInfo2 order) {
        BankPayRequest request = new BankPayRequest(context, channel, order);
        request.setRequestType(2);
        request.setRequestCode((short) 362);
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = super.buildParams(accountCache);
        params.put("BankAccount", bankAccount);
        params.put("BankPassword", bankPassword);
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, PayResult> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        String serial = JsonUtil.getString(content, "CashOrderSerial");
        if (TextUtils.isEmpty(serial)) {
            result.first = missingFieldError("CashOrderSerial");
            return false;
        }
        PayResult data = new PayResult();
        data.setSerial(serial);
        result.second = data;
        return true;
    }
}
