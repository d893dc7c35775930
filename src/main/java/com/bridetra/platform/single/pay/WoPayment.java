/*
 * Pays through the Unicom WoUniPay SDK. execute takes the context, product info and order, and
 * gives the order a 24-character random id and the cu_wo channel. It posts a make-order request
 * only when a network is available, then hides the progress, saves the order and calls
 * payViaWoUni. The SDK reports back to this object as RequestDelegate: requestSuccessed writes
 * daily and sent records and reports success, and requestFailed reports failure. Both call the
 * platform's payment result listener and then the order's listener. The HTTP callbacks follow the
 * same code and type rules as the SMS payment.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MakeOrderResponse;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.server.ProductInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.unicom.wounipaysms.WoUniPay;
import com.unicom.wounipaysms.delegate.RequestDelegate;

public class WoPayment extends Task implements HttpCallback, RequestDelegate {
    Context context;
    PayParams order;
    ProductInfo payInfo;
    String payTitle;
    Logger log = Logger.getLogger(WoPayment.class.getName());

    @Override
    public void execute(Object... params) {
        context = (Context)params[0];
        payInfo = (ProductInfo)params[1];
        order = (PayParams)params[2];

        // Both payInfo and order must be non-null. The check does not look at the order's fields.
        if(payInfo == null || order==null){
            throw new NullPointerException("Neither smscode nor order can be null or empty.");
        }

        // 生成24位随机订单
        String orderId = RandomHelper.generate(24);
        order.setOrderId(orderId);
        // The channel is set before the request so the request and the saved order both carry
        // cu_wo.
        order.setChannel("cu_wo");

        // Without a network the make-order request is skipped, but the local save and the SDK
        // payment below still run.
        if(NetworkUtil.isNetworkAvailable())
            sendMakeOrderRequest(orderId);

        // Progress is hidden right away, since the SDK payment starts next without waiting for any
        // server reply.
        order.hideProgress();

        isOrderRecorded(order);

        payViaWoUni();
    }

    private void sendMakeOrderRequest(String orderId) {
        RequestBuilder rqb = RequestBuilder.getInstance();
        String requestStr = rqb.buildOrderRequest(order.channel, orderId,
                order.price, order.productId, "", order.description);
        String url = "http://api.example/standalone/makeOrder";
        HttpClient.getInstance().request(url,
                3, requestStr, null);
    }

    public boolean isOrderRecorded(PayParams order) {
        long ret = OrderDataStore.getInstance(context).saveOrder(order);
        if (ret == -1) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Fills the Bundle that payAsDuanDai reads and passes this object as the delegate.
     * consumePrice is the integer amount times 100; for example, amount "6" gives "600". An amount
     * such as "6.5" makes Integer.parseInt throw NumberFormatException.
     */
    private void payViaWoUni() {
        WoUniPay pay = WoUniPay.getInstance(context);

        Bundle bundle = new Bundle();

        log.debug("cpId:YOUR_CP_ID");
        log.debug("imsi:" + ChannelInfoUtil.getSubscriberId(context));
        log.debug("appId:" + DKSingleSDKSettings.SDK_APPID);
        log.debug("myId:0001");
        log.debug("cpOrderId:" + order.orderId);
        log.debug("consumeCode:" + payInfo.getDescription());
        log.debug("subject:" + payInfo.getExtra());
        log.debug("productid:" + payInfo.getIcon());
        log.debug("consumePrice:" + Integer.toString(Integer.parseInt(order.getAmount()) * 100));
        log.debug("provider:Example Games");
        log.debug("providerTel:" + context.getResources().getString(ResourceUtil.getStringId(context, "dk_payemnt_dialog_telephone")));
        log.debug("confirmType:1");

        bundle.putString("cpId", "YOUR_CP_ID");
        bundle.putString("imsi", ChannelInfoUtil.getSubscriberId(context));
        bundle.putString("appId",  DKSingleSDKSettings.SDK_APPID);
        bundle.putString("myId", "0001");
        bundle.putString("cpOrderId", order.orderId);
        bundle.putString("consumeCode", payInfo.getDescription());
        // The subject sent comes from order.getSubject(), while the value logged above comes from
        // payInfo.getExtra(), so the two may differ.
        bundle.putString("subject", order.getSubject());
        bundle.putString("productid", payInfo.getIcon());
        bundle.putString("consumePrice", Integer.toString(Integer.parseInt(order.getAmount()) * 100));
        bundle.putString("provider", "Example Games");
        bundle.putString("providerTel", context.getResources().getString(ResourceUtil.getStringId(context, "dk_payemnt_dialog_telephone")));
        bundle.putInt("confirmType", 1);
        pay.payAsDuanDai(bundle, this);
    }

    @Override
    public void requestFailed(int erroCode,String erroMsg) {
        DKOrderInfoData payCallback = new DKOrderInfoData();
        payCallback.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD);
        payCallback.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        payCallback.setDkOrderId(order.orderId);
        payCallback.setDkOrderPrice(order.price);
        payCallback.setDkOrderProductId(order.productId);
        DKPlatform.getInstance().getPaymentResultListener().onPaymentFailed(payCallback, erroCode, erroMsg);
        Toast.makeText(context, ResourceUtil.getStringId(context, "dk_payment_order_failed"), Toast.LENGTH_LONG).show();
        if (order.listener != null) {
            order.listener.onComplete();
        }
    }

    @Override
    public void requestSuccessed(Object successString) {

        String userId = AppHelper.getUserKey();
        if (DKPlatform.getInstance().isAutoPayEnabled()) {
            OrderDataStore.getInstance(context).updateAccountPayment(
                    userId, "cu_wo",
                    order.price, false);
        }

        // 成功
        OrderDataStore.getInstance(context).updateDailyPayment(
                userId, DKSingleSDKSettings.PHONE_MNC, "cu_wo",
                order.price);

        OrderDataStore.getInstance(context).recordSent(
                userId, DKSingleSDKSettings.PHONE_MNC, "cu_wo",
                order.price, false);

        DKOrderInfoData payCallback = new DKOrderInfoData();
        payCallback.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD);
        payCallback.setDkOrderPrice(order.price);
        payCallback.setDkOrderProductId(order.productId);
        payCallback.setDkOrderId(order.orderId);
        payCallback.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        DKPlatform.getInstance().getPaymentResultListener().onPaymentSuccess(payCallback);

        if (order.listener != null) {
            order.listener.onComplete();
        }
    }

    @Override
    public void onSuccess(int requestType, BaseResponse response, int id) {
        if (requestType == 3) {
            MakeOrderResponse res = (MakeOrderResponse)response;
            if (res.getCode() == 0) {
                // 重新生成订单号并再次下单
                if (res.getType() == 4) {
                    order.orderId = RandomHelper.generate(24);
                    sendMakeOrderRequest(order.orderId);
                }
                else if (res.getType() == 3) {
                    // 关掉本地进度提示
                    order.hideProgress();
                }
                else {
                    // 关掉本地进度提示
                    order.hideProgress();
                    isOrderRecorded(order);
                    payViaWoUni();
                }
            }
            else {
                // 关掉本地进度提示
                order.hideProgress();

                String message = context.getString(ResourceUtil.getStringId(context, "dk_payment_error_1001"));
                ToastUtil.showToast(context, message, 1000);
            }
        }
    }

    @Override
    public void onError(HttpError e, int id) {

    }

    @Override
    public void onProgress(long total, long current, int id) {

    }

    /**
     * Any failed request hides the progress and shows the timeout string for 1000 ms. The order's
     * state and its listener are left untouched.
     */
    @Override
    public void onFailure(int requestType, int errorCode, int result, String message) {
        // 关掉本地进度提示
        order.hideProgress();

        String message_tmp = context.getString(ResourceUtil.getStringId(context, "dk_payment_yeepay_timeout"));
        ToastUtil.showToast(context, message_tmp, 1000);

    }

}
