package com.bridetra.platform.single.payment;

import android.widget.Toast;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.sign.AlipayPayment;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.OrderResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;

/**
 * The cashier's alipay command (ET_GOAlipayView, with the cashier's PayOrder): the order is made
 * with the server, then paid through the Alipay pay client; its result goes to the game.
 */
public class AlipayView extends BasePayTask implements HttpCallback {

    private PayOrder order;

    @Override
    public void start(Object... params) {
        order = (PayOrder) params[0];
        newOrderId();
        requestOrder();
    }

    private void newOrderId() {
        order.orderId = RandomUtil.randomString(15);
        if (StringUtils.haveContent(order.orderPrefix)) {
            order.orderId = order.orderPrefix + order.orderId;
        }
    }

    private void requestOrder() {
        String params = UserSession.getInstance().buildOrder(order.payChannel, order.orderId,
                order.getPrice(), order.productId, order.extra, order.description, order.extraParams);
        HttpClient2.getInstance().post("http://api.payment.example/standalone/makeOrder", 3, params, this);
    }

    @Override
    public void onSuccess(int requestId, BaseResponse result, int tag) {
        DKContainerActivity container = SdkInitManager.getInstance().getConnector().getContainer();
        OrderResponse response = (OrderResponse) result;
        if (response.getResultCode() != 0) {
            container.hideLoading();
            Toast.makeText(container, container.getString(ResourceUtil.getIdentifier(container,
                    "dk_payment_error_1001")), Toast.LENGTH_LONG).show();
        } else if (response.getStatus() == 4) {
            // the order id is taken: a new one
            newOrderId();
            requestOrder();
        } else if (response.getStatus() == 3) {
            container.hideLoading();
        } else {
            AlipayPayment client = AlipayPayment.getInstance();
            client.pay(container, UserSession.getInstance().getUserId(), order.getPrice(), "1",
                    UserSession.getInstance().getSessionKey(), order.getPrice());
            boolean paid = client.getLastResult() == DkErrorCode.DK_ALIPAY_PROCESS_SUCCESS;
            DKOrderInfoData info = new DKOrderInfoData();
            info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY);
            info.setDkOrderId(order.orderId);
            info.setDkOrderPrice(order.getPrice());
            info.setDkOrderPrice_Original(order.getOriginalPrice());
            info.setDkOrderProductId(order.productId);
            info.setPayChannelString(order.payChannel);
            info.setDkOrderStatus(paid ? DKOrderStatus.DK_ORDER_STATUS_SUCCESS : DKOrderStatus.DK_ORDER_STATUS_FAIL);
            SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(paid ? 3010 : 3011, info);
            container.hideLoading();
            container.finish();
        }
    }

    @Override
    public void onError(HttpError error, int tag) {
        SdkInitManager.getInstance().getConnector().getContainer().hideLoading();
    }

    @Override
    public void onProgress(long total, long current, int tag) {
    }

    @Override
    public void onFailure(int requestId, int errorType, int datatype, String message) {
        DKContainerActivity container = SdkInitManager.getInstance().getConnector().getContainer();
        container.hideLoading();
        ToastUtil.handleNetworkError(container, requestId, errorType, datatype, message);
    }
}
