/*
 * Builds a request with request code 354, request type 2 and result type 7, and parses its JSON
 * reply into a CashOrderInfo. A non-zero result code is accepted without reading data. On code 0,
 * both CashOrderSerial and JumpURL must be present and non-empty.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class CashOrderRequest extends ResultRequest<CashOrderInfo> {

    /**
     * Private, so create is the only entry point and every instance carries the three codes set
     * there.
     */
    private CashOrderRequest(Context appContext, ChannelItem<?> channel, OrderInfo2 orderInfo) {
        super(appContext, channel, orderInfo);
    }

    public static CashOrderRequest create(
            Context appContext, ChannelItem<?> channel, OrderInfo2 orderInfo) {

        CashOrderRequest request = new CashOrderRequest(appContext, channel, orderInfo);

        request.setRequestCode((short) 354);
        request.setRequestType(2);
        request.setResultType(7);

        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache currentAc,
                                    int resultCode, Pair<String, CashOrderInfo> result, JSONObject data) {

        // A failing server code is passed on untouched by returning true with result.second unset;
        // only successful replies are validated.
        if (resultCode != 0) {
            return true;
        }

        // A missing or empty field stores an error in result.first and returns false; the serial
        // is checked first, so when both fields are absent only CashOrderSerial is reported.
        String cashOrderSerial = JsonUtil.getString(data, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            result.first = missingFieldError("CashOrderSerial");
            return false;
        }

        String jumpUrl = JsonUtil.getString(data, "JumpURL");
        if (TextUtils.isEmpty(jumpUrl)) {
            result.first = missingFieldError("JumpURL");
            return false;
        }

        CashOrderInfo info = new CashOrderInfo();
        info.setOrderSerial(cashOrderSerial);
        info.setJumpUrl(jumpUrl);

        result.second = info;
        return true;
    }
}
