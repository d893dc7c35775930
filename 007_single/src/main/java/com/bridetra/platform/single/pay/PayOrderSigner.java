/*
 * Builds an order id and a signed, comma-separated parameter string for a pay channel whose
 * settings arrive as one comma-separated string. start unpacks its arguments and the channel
 * fields, then appendSignedParams writes the new order id into the PayOrder and appends the result
 * to the caller's StringBuilder.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;

import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.HashEncoder;
import com.bridetra.platform.single.util.IdGenerator;
import com.bridetra.platform.single.util.StringUtils;

public class PayOrderSigner extends PayBaseHandler {
   String separator = ",";
   Context context;
   SmsAmountsItem payInfo = null;
   PayOrder sessionInfo = null;

   String nonce = "";
   String appId = "";
   String goodsId = "";
   String channelId = "";
   String notifyUrl = "";
   String timestamp = "";
   String sign = "";
   StringBuilder output = null;


    @Override
    public void start(Object... args) {
        context = SdkInitManager.getInstance().getConnector().getContext();
        // Arguments by position: an SmsAmountsItem, a PayOrder whose order id is replaced, and a
        // StringBuilder that receives the output in place.
        payInfo = (SmsAmountsItem) args[0];
        sessionInfo = (PayOrder) args[1];
        output = (StringBuilder) args[2];

        //计算随机数
        nonce = "FCG"+ IdGenerator.randomString(6);
        //获取字段
        String payChannelInfo = payInfo.getChannelParams();
        // The channel params must hold at least four comma-separated fields, in the order appId,
        // goodsId, channelId, notifyUrl; fewer makes the indexing below throw.
        String[] payChannelInfos = payChannelInfo.split(",");
        appId = payChannelInfos[0];
        goodsId = payChannelInfos[1];
        channelId = payChannelInfos[2];
        notifyUrl = payChannelInfos[3];
        appendSignedParams();
    }

    private void appendSignedParams(){
        StringBuffer signSource = new StringBuffer();
        signSource.append(StringUtils.format(nonce, 9))
                .append(StringUtils.format(sessionInfo.productId, 5))
                .append(StringUtils.format(DKSingleSDKSettings.SDK_CHANNELID, 6));
        // The order id is the nonce ("FCG" plus six random characters), the product id and the SDK
        // channel id, each passed through StringUtils.format with widths 9, 5 and 6.
        sessionInfo.setOrderId(signSource.toString());
        // "mmss" yields only minutes and seconds, four digits.
        timestamp = DateUtils.format("mmss");
        sign  = computeSign(appId, sessionInfo.getOrderId(),goodsId,timestamp,channelId);

        // The result has six fields: appId, goodsId, orderId, timestamp, sign, notifyUrl;
        // channelId is used only in the sign.
        this.output = output.append(appId)
                .append(separator).append(goodsId).append(separator)
                .append(sessionInfo.getOrderId()).append(separator)
                .append(timestamp).append(separator)
                .append(sign).append(separator).append(notifyUrl);
    }

    private  String computeSign(String appId,String orderId,String productId,String sellerId,String notifyUrl){

        StringBuffer sb = new StringBuffer();
        // The caller passes goodsId, timestamp and channelId into productId, sellerId and
        // notifyUrl, so the hashed string is appId+goodsId+orderId+timestamp+channelId.
        sb.append(appId).append(productId).append(orderId).append(sellerId).append(notifyUrl);
        String hashkey = sb.toString();
        String sign = HashEncoder.hash(hashkey.getBytes(),false);
        // Keeps only the last 16 characters, so the hash must be at least 16 long.
        sign =sign.substring(sign.length()-16, sign.length());
        return sign;
    }
}
