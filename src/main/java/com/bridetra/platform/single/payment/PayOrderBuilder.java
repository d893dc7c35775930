/*
 * Builds a signed, comma-separated payment request string for a caller. start reads the merchant
 * fields out of the SmsAmountsItem code and makes a random local order number. buildOrderBody then
 * writes a composed order id back onto the PayOrder, signs it with computeSign, and appends
 * merchant id, app id, order id, timestamp, signature and notify URL to the caller's
 * StringBuilder.
 */
package com.bridetra.platform.single.payment;

import android.content.Context;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Md5Util;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.StringUtils;

public class PayOrderBuilder extends BasePayTask {

    String separator = ",";
    Context context = null;
    SmsAmountsItem payOrderInfo = null;
    PayOrder payOrderData = null;
    String orderNo = "";
    String merchantId = "";
    String appId = "";
    String payerId = "";
    String notifyUrl = "";
    String timestamp = "";
    String sign = "";

    StringBuilder outputBuilder = null;

    @Override
    public void start(Object... params) {
        this.context = SdkInitManager.getInstance().getConnector()
                .getContainer();
        // params must hold, in this order, the amounts item, the PayOrder to update and the
        // StringBuilder that receives the output; a wrong type throws ClassCastException.
        this.payOrderInfo = (SmsAmountsItem) params[0];
        this.payOrderData = (PayOrder) params[1];
        this.outputBuilder = (StringBuilder) params[2];

        // Random local number with a fixed "FCG" prefix; it is used only as the first segment of
        // the composed order id.
        this.orderNo = "FCG" + RandomUtil.randomString(6);

        String innerOrder = payOrderInfo.getCode();
        // MERCHANTID,APPID,PAYERID,NOTIFYURL
        String[] vs = innerOrder.split(",");
        this.merchantId = vs[0];
        this.appId = vs[1];
        this.payerId = vs[2];
        this.notifyUrl = vs[3];

        buildOrderBody();
    }

    private void buildOrderBody() {

        StringBuffer tradeNo = new StringBuffer();
        // The order id joins three formatted segments with no separator: local order number (width
        // 9), product id (width 5) and channel id (width 6).
        tradeNo.append(StringUtils.format(this.orderNo, 9));
        tradeNo.append(StringUtils.format(this.payOrderData.productId, 5));
        tradeNo.append(StringUtils.format(DKSingleSDKSettings.SDK_CHANNELID, 6));

        // Written back onto the PayOrder so the caller sees the same id that is signed and sent
        // here.
        payOrderData.setOrderId(tradeNo.toString());

        // Only minutes and seconds, so the signed timestamp repeats every hour.
        this.timestamp = DateUtils.format("mmss");
        this.sign = computeSign(merchantId, payOrderData.getOrderId(), appId,
                timestamp, payerId);

        this.outputBuilder.append(merchantId)
                .append(this.separator)
                .append(appId)
                .append(this.separator)
                .append(payOrderData.getOrderId())
                .append(this.separator)
                .append(timestamp)
                .append(this.separator)
                .append(sign)
                .append(this.separator)
                .append(notifyUrl);
    }

    private String computeSign(String merchantId, String orderNo,
            String appId, String timestamp, String payerId) {
        // Fields are joined as merchant, app, order, timestamp, payer, which is not the parameter
        // order; any change here changes every signature.
        String input = new StringBuilder().append(merchantId).append(appId)
                .append(orderNo).append(timestamp).append(payerId).toString();
        String output = Md5Util.md5Hex(input.getBytes(), false);
        // Keeps the last 16 hex characters; for a 32-character digest that is characters 16
        // through 31.
        output = output.substring(output.length() - 16, output.length());
        return output;
    }
}
