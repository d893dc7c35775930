package com.bridetra.platform.single.payment;

import android.os.Bundle;
import android.widget.Toast;

import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.OrderResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.unicom.wounipaysms.WoUniPay;
import com.unicom.wounipaysms.delegate.RequestDelegate;

/**
 * The cashier's Wo reader command (ET_GOWoReaderView, with the order and its channel's pay point
 * as OrderData): the order is made with the server, then paid through Unicom's Wo SMS pay SDK; its
 * answer goes to the game.
 */
public class UnicomWoreadSmsPayment extends BasePayTask implements HttpCallback, RequestDelegate {

    private PayOrder order;
    private SmsAmountsItem payItem;

    @Override
    public void start(Object... params) {
        OrderData data = (OrderData) params[0];
        order = data.getOrder();
        payItem = data.getChannelView().getChannelData();
        order.setOrderId(RandomUtil.randomString(24));
        order.setPayChannel("cu_wo");
        requestOrder();
    }

    private void requestOrder() {
        String params = UserSession.getInstance().buildOrder(order.payChannel, order.orderId,
                order.getPrice(), order.productId, "", order.description, order.extraParams);
        HttpClient2.getInstance().request("http://gamesdk.vendor.example/standalone/makeOrder", 3, params, this);
    }

    private void payViaWoUni(DKContainerActivity container) {
        Bundle bundle = new Bundle();
        bundle.putString("appId", DKSingleSDKSettings.SDK_APPID);
        bundle.putString("imsi", DeviceUtil2.getSubscriberId(container));
        bundle.putString("cpOrderId", order.orderId);
        bundle.putString("consumeCode", payItem.getCode());
        bundle.putString("subject", order.description);
        bundle.putString("consumePrice", Integer.toString(Integer.parseInt(payItem.getAmount()) * 100));
        WoUniPay.getInstance(container).payAsDuanDai(bundle, this);
    }

    @Override
    public void requestFailed(int erroCode, String erroMsg) {
        report(3011, DKOrderStatus.DK_ORDER_STATUS_FAIL);
    }

    @Override
    public void requestSuccessed(Object successString) {
        BillingStats.getInstance(SdkInitManager.getInstance().getConnector().getContainer()).recordPayment(
                DateUtils.currentDate(), DKSingleSDKSettings.PHONE_MNC, order.payChannel, order.getPrice(), false);
        report(3010, DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
    }

    private void report(int code, DKOrderStatus status) {
        DKOrderInfoData info = new DKOrderInfoData();
        info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD);
        info.setDkOrderId(order.orderId);
        info.setDkOrderPrice(order.getPrice());
        info.setDkOrderProductId(order.productId);
        info.setPayChannelString(order.payChannel);
        info.setDkOrderStatus(status);
        SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(code, info);
        DKContainerActivity container = SdkInitManager.getInstance().getConnector().getContainer();
        container.hideLoading();
        container.finish();
    }

    @Override
    public void onSuccess(int requestType, BaseResponse response, int id) {
        DKContainerActivity container = SdkInitManager.getInstance().getConnector().getContainer();
        OrderResponse res = (OrderResponse) response;
        if (res.getResultCode() != 0) {
            container.hideLoading();
            Toast.makeText(container, container.getString(ResourceUtil.getIdentifier(container,
                    "dk_payment_error_1001")), Toast.LENGTH_LONG).show();
        } else if (res.getStatus() == 4) {
            // the order id is taken: a new one
            order.setOrderId(RandomUtil.randomString(24));
            requestOrder();
        } else if (res.getStatus() == 3) {
            container.hideLoading();
        } else {
            payViaWoUni(container);
        }
    }

    @Override
    public void onError(HttpError e, int id) {
        SdkInitManager.getInstance().getConnector().getContainer().hideLoading();
    }

    @Override
    public void onProgress(long total, long current, int id) {
    }

    @Override
    public void onFailure(int requestType, int errorCode, int result, String message) {
        DKContainerActivity container = SdkInitManager.getInstance().getConnector().getContainer();
        container.hideLoading();
        ToastUtil.handleNetworkError(container, requestType, errorCode, result, message);
    }
}
