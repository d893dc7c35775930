/*
 * Sends a card payment made of the parent's parameters plus a bank ID from the chosen channel, a
 * card number and a password, and turns a successful response into a PayResult that carries the
 * cash order serial. The card number and password setters must be called between create and
 * sending, because buildParams reads those fields.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡支付
 */
public class CardPayRequest extends ResultRequest<PayResult> {

    private String bankId;
    // 卡号
    private String cardNo;
    // 卡密码
    private String cardPwd;

    private CardPayRequest(Context context, ChannelItem<?> payType, OrderInfo2 orderInfo2) {
        super(context, payType, orderInfo2);
    }

    public static CardPayRequest create(Context context, ChannelItem<CardChannelInfo> payType, OrderInfo2 orderInfo2) {
        CardPayRequest request = new CardPayRequest(context, payType, orderInfo2);
        request.setRequestCode((short) 361);
        request.setRequestType(2);
        // The bank ID is copied once at creation from the channel's order item, so later changes
        // to payType do not reach this request.
        request.bankId = payType.getOrder().getId();
        request.setResultType(3);
        return request;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    @Override
    protected JSONObject buildParams(AccountCache ac) throws JSONException {
        JSONObject json = super.buildParams(ac);
        json.put("BankId", bankId);
        json.put("CardNo", cardNo);
        json.put("CardPwd", cardPwd);
        return json;
    }

    /**
     * The Pair carries both outputs: first holds an error message and second holds the result. A
     * non-zero error code returns true without touching either, and a success that lacks
     * CashOrderSerial becomes a missing-field error that returns false.
     */
    @Override
    protected boolean parseResponse(AccountCache ac, int errorCode,
            Pair<String, PayResult> error, JSONObject json) {
        if (errorCode != 0)
            return true;

        String cashOrderSerial = JsonUtil.getString(json, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            error.first = missingFieldError("CashOrderSerial");
            return false;
        }
        PayResult result = new PayResult();
        result.setSerial(cashOrderSerial);
        error.second = result;
        return true;
    }
}
