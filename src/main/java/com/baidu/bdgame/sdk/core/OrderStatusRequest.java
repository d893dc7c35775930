package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the state of an order, by the server's serial or by the game's.
 */
public class OrderStatusRequest extends BaseRequest<OrderInfo> {

    private String accessToken;
    private String key;
    private String serial;

    private OrderStatusRequest(Context context) {
        super(context, SdkConstants.activeFallbackUrl, AccountCache.getInstance());
    }

    private static OrderStatusRequest create(Context context, String accessToken, String key,
                                             String serial, short code) {
        OrderStatusRequest request = new OrderStatusRequest(context);
        request.setRequestType(2);
        request.setRequestCode(code);
        request.accessToken = accessToken;
        request.key = key;
        request.serial = serial;
        return request;
    }

    public static OrderStatusRequest create(Context context, String accessToken, String orderSerial) {
        return create(context, accessToken, "OrderSerial", orderSerial, (short) 358);
    }

    public static OrderStatusRequest createByCpOrder(Context context, String accessToken,
                                                     String cpOrderSerial) {
        return create(context, accessToken, "CooperatorOrderSerial", cpOrderSerial, (short) 359);
    }

    /** An order as the server gives it; an unknown status stays OrderInfo.TYPE_UNKNOWN. */
    static OrderInfo parseOrder(JSONObject json) {
        OrderInfo order = new OrderInfo();
        order.setOrderSerial(JsonUtil.getString(json, "OrderSerial"));
        order.setCpOrderSerial(JsonUtil.getString(json, "CooperatorOrderSerial"));
        order.setOrderPriceCent(json.optLong("OrderMoney"));
        order.setStatus(json.optInt("OrderStatus", OrderInfo.TYPE_UNKNOWN));
        order.setStatusDesc(JsonUtil.getString(json, "StatusDesc"));
        order.setExtra(JsonUtil.getString(json, "ExtInfo"));
        return order;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put(key, serial);
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, OrderInfo> result,
                                    JSONObject content) {
        super.parseResponse(accountCache, resultCode, result, content);
        if (resultCode != 0) {
            return true;
        }
        if (TextUtils.isEmpty(JsonUtil.getString(content, "CooperatorOrderSerial"))) {
            result.first = missingFieldError("CooperatorOrderSerial");
            return false;
        }
        result.second = parseOrder(content);
        return true;
    }
}
