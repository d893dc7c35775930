package com.bridetra.platform.single.params;

import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the SDK sends: the JSON bodies of its requests (the game's app id, channel and
 * package, then the request's own fields; RequestManager encrypts them), and the JSON results it
 * hands to the game's callback: {"code": the result code, then the result's fields}.
 */
public class ParamEncoder {

    private static ParamEncoder instance;

    public static synchronized ParamEncoder getInstance() {
        if (instance == null) {
            instance = new ParamEncoder();
        }
        return instance;
    }

    /** A request body: the game's ids and the given key, value pairs. */
    private String body(Object... fields) {
        JSONObject json = put(new JSONObject(), "appid", DKSingleSDKSettings.SDK_APPID, "channel",
                DKSingleSDKSettings.SDK_CHANNELID, "package", DKSingleSDKSettings.SDK_PKGNAME);
        return put(json, fields).toString();
    }

    /** A result for the game: its code and the given key, value pairs. */
    private String result(int code, Object... fields) {
        return put(put(new JSONObject(), "code", code), fields).toString();
    }

    private static JSONObject put(JSONObject json, Object... fields) {
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static int channelValue(DKOrderPayChannelData channel) {
        return channel == null ? 0 : channel.getValue();
    }

    /** The body of an order status query. */
    public String encodeOrderQuery(String orderId, DKOrderPayChannelData payChannel) {
        return body("orderid", orderId, "paychannel", channelValue(payChannel));
    }

    /** A result with the order status the server gave. */
    public String encodeResult(int code, String status) {
        return result(code, "status", status);
    }

    /** A result about one order (none: the code alone). */
    public String encode(int code, DKOrderInfoData order) {
        if (order == null) {
            return result(code);
        }
        return result(code, "orderid", order.getDkOrderId(), "productid", order.getDkOrderProductId(),
                "price", order.getDkOrderPrice(), "status",
                order.getDkOrderStatus() == null ? null : order.getDkOrderStatus().name(), "paychannel",
                channelValue(order.getDkOrderPayChannel()));
    }
}
