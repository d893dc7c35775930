/*
 * Builds a comma-separated, signed order string for an SMS amount entry and appends it to a
 * StringBuilder supplied by the caller. execute unpacks its three parameters and splits the entry
 * code into merchant id, item code, salt and callback URL. assembleOrder then composes the order
 * id, writes it back into the PayOrder, signs it and appends the fields.
 */
package com.bridetra.platform.single.dispatch.action;

import android.content.Context;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.wostore.PayTask;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.Md5Util;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.StringUtils;

/**
 * 下单签名
 */
public class OrderSigner extends PayTask {

    Context context;
    SmsAmountsItem channelEntry = null;
    PayOrder orderInfo = null;
    String sessionId = "";
    String merchantId = "";
    String itemCode = "";
    String salt = "";
    String callbackUrl = "";
    String timestamp = "";
    String signature = "";
    String separator = ",";
    StringBuilder output = null;

    /**
     * params must be [SmsAmountsItem, PayOrder, StringBuilder]; an entry code with fewer than four
     * comma-separated fields makes the indexing below throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void execute(Object... params) {
        context = SdkManager.getInstance().getController().getContainerActivity();
        channelEntry = (SmsAmountsItem) params[0];
        orderInfo = (PayOrder) params[1];
        output = (StringBuilder) params[2];

        // "FCG" plus six random characters gives nine characters, the width used for it in
        // assembleOrder.
        sessionId = new StringBuilder("FCG").append(RandomUtil.randomString(6)).toString();
        String cfg = channelEntry.getCode();

        String[] cfgItem = cfg.split(",");
        merchantId = cfgItem[0];
        itemCode = cfgItem[1];
        salt = cfgItem[2];
        callbackUrl = cfgItem[3];
        assembleOrder();
    }

    private void assembleOrder() {

        // The order id is the session id, product id and SDK channel id, each passed through
        // StringUtils.format with widths 9, 5 and 6.
        StringBuffer sb = new StringBuffer(StringUtils.format(sessionId, 9))
                .append(StringUtils.format(orderInfo.productId, 5))
                .append(StringUtils.format(DKSingleSDKSettings.SDK_CHANNELID, 6));

        orderInfo.setOrderId(sb.toString());

        // Only minutes and seconds are kept, e.g. a current time of 14:07:32 yields "0732".
        timestamp = DateUtil.formatNow("mmss");
        signature = computeSignature(merchantId, orderInfo.getOrderId(), itemCode, timestamp,
                salt);

        // Six fields in this order: merchantId, itemCode, orderId, timestamp, signature,
        // callbackUrl. The salt is used for signing only and never appended.
        output.append(merchantId)
                .append(separator).append(itemCode).append(separator)
                .append(orderInfo.getOrderId())
                .append(separator).append(timestamp).append(separator).append(signature)
                .append(separator)
                .append(callbackUrl);
    }

    /**
     * Concatenates merchant id, item code, order id, timestamp and salt with no separators, in
     * that order. It takes the MD5 hex digest and returns its last 16 characters, the second half
     * of the 32-character hex string.
     */
    private String computeSignature(String merchantId, String orderId, String itemCode,
            String timestamp, String salt) {
        StringBuilder sb = new StringBuilder(merchantId);
        sb.append(itemCode).append(orderId).append(timestamp).append(salt);
        String signature = Md5Util.md5Hex(sb.toString().getBytes(), false);
        return signature.substring(signature.length() - 16, signature.length());
    }
}
