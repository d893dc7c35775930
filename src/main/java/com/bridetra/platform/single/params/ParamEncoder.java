package com.bridetra.platform.single.params;

import android.content.Context;

import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the SDK sends: the JSON bodies of its requests (the game's app id, channel and
 * package and the device's id, then the request's own fields; RequestManager encrypts them), and the JSON results it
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
        Context context = PlatformApiImpl.getInstance().getContext();
        JSONObject json = put(new JSONObject(), "appid", DKSingleSDKSettings.SDK_APPID, "channel",
                DKSingleSDKSettings.SDK_CHANNELID, "package", DKSingleSDKSettings.SDK_PKGNAME, "udid",
                context == null ? null : DeviceIdUtil.getDeviceId(context));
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

    /** The body of an order made on the server. */
    public String buildMakeOrderParams(String payChannel, String orderId, String price, String productId,
            String cpId, String description, String extraParams) {
        return body("paychannel", payChannel, "orderid", orderId, "price", price, "productid", productId,
                "cpid", cpId, "description", description, "extra", extraParams);
    }

    /** The body that reports how a card order ended ("3" paid, "2" failed). */
    public String buildCardOrderParams(String payChannel, String orderId, String productId, String itemName,
            String extraParams, String status) {
        return body("paychannel", payChannel, "orderid", orderId, "productid", productId, "itemname", itemName,
                "extra", extraParams, "status", status);
    }

    /** The lottery: claim the prize of the given sign for the phone (with its verify code). */
    public String encodeConfirmAward(String phone, String sign, String verifyCode) {
        return body("phone", phone, "sign", sign, "verifycode", verifyCode);
    }

    /** The lottery: send a verify code to the phone. */
    public String encodeVerifyCode(String phone) {
        return body("phone", phone);
    }

    /** The lottery: its six prizes. */
    public String encodeInitItems() {
        return body();
    }

    /** The lottery: one draw. */
    public String encodeDrawOnce(int lotteryId) {
        return body("lottery_id", lotteryId);
    }

    /** The lottery: one page of the prizes won. */
    public String encodeHistory(int page, int pageSize, int lotteryId) {
        return body("page", page, "pagesize", pageSize, "lottery_id", lotteryId);
    }

    /** The lottery: the games that also hold a lottery. */
    public String encodeRecommend() {
        return body();
    }

    /** A statistics record of the recommend screens: the action, the games it concerns, the user, a number. */
    public String buildRecommendParams(String action, String packageIds, String uid, int num) {
        return body("action", action, "packages", packageIds, "uid", uid, "num", num);
    }

    /** A body with the game's ids alone (a quick-play account ...). */
    public String getCommonParams() {
        return body();
    }

    /** The body that charges a prepaid or game card for an order. */
    public String buildGameCardPayParams(String orderId, int cardType, int count, String price, String cardNumber,
            String cardPassword, int channel, String productId) {
        return body("orderid", orderId, "cardtype", cardType, "count", count, "price", price, "cardno", cardNumber,
                "cardpwd", cardPassword, "cardchannel", channel, "productid", productId);
    }

    /** The body of a player's real-name upload. */
    public String buildRealNameParams(String realName, String idCard, String phone) {
        return body("realname", realName, "idcard", idCard, "phone", phone);
    }

    /** Quick pay: the player's bound bank cards. */
    public String buildBindListParams() {
        return body();
    }

    /** Quick pay: what kind of card (credit or debit) a card number is. */
    public String buildCardInfoParams(String cardNumber) {
        return body("cardno", cardNumber);
    }

    /** Quick pay with a credit card. */
    public String buildCreditParams(String cardNumber, String validDate, String cvv2, String phone, String money,
            String orderId, String verifyCode, String extra, String sessionId) {
        return body("cardno", cardNumber, "validdate", validDate, "cvv2", cvv2, "phone", phone, "amount", money,
                "orderid", orderId, "verifycode", verifyCode, "extra", extra, "sessionid", sessionId);
    }

    /** Quick pay with a debit card. */
    public String buildDebitParams(String cardNumber, String userName, String idCard, String phone,
            String password, String money, String orderId, String verifyCode, String extra, String sessionId) {
        return body("cardno", cardNumber, "username", userName, "idcard", idCard, "phone", phone, "password",
                password, "amount", money, "orderid", orderId, "verifycode", verifyCode, "extra", extra,
                "sessionid", sessionId);
    }

    /** Quick pay with a bound card. */
    public String buildBindParams(String bindId, String money, String orderId, String verifyCode, String bankName,
            String lastNumber, String extra, String payType, int cardType) {
        return body("bindid", bindId, "amount", money, "orderid", orderId, "verifycode", verifyCode, "bankname",
                bankName, "lastno", lastNumber, "extra", extra, "paytype", payType, "cardtype", cardType);
    }

    /** Quick pay: send the order's verify code again. */
    public String buildResendVerifyCodeParams(String orderId) {
        return body("orderid", orderId);
    }

    /** Quick pay: how an order's payment stands. */
    public String buildQueryPayParams(String orderId) {
        return body("orderid", orderId);
    }

    /** Quick pay: unbind a card. */
    public String buildUnbindParams(String cardId, String phone) {
        return body("bindid", cardId, "phone", phone);
    }

    /** A page of a games list: {type, page, pagesize} as values gives them. */
    public String buildParams(int[] values) {
        return body("type", values[0], "page", values[1], "pagesize", values[2]);
    }

    /** The white-list request (299): the packages installed on the device. */
    public String encodeWhiteList(org.json.JSONArray packages) {
        return body("items", packages);
    }

    /** The version-update request (300): the white-listed games' package, version and md5. */
    public String encodeVersionUpdate(org.json.JSONArray games) {
        return body("games", games);
    }
}
