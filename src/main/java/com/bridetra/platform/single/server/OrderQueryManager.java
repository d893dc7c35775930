/*
 * Asks a server for the status of one order and reports it to a caller-supplied callback.
 * configure must run before init, because init reads the stored order id and pay channel to build
 * the request, and the response handlers report through the stored callback. The response comes
 * back to this same object, which maps the server's status code to a DKOrderStatus.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.callback.DKQueryOrderStatusCallBack;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.OrderStatusResponse;
import com.bridetra.platform.single.request.RequestBuilder;

/**
 * 订单状态查询类
 */
public class OrderQueryManager implements HttpCallback, Initializable {

    /**
     * Created lazily and shared by all callers, so each configure call replaces the order, channel
     * and callback of any earlier query.
     */
    private static OrderQueryManager instance = null;
    private Context context = null;
    private String orderId = "";
    private DKOrderPayChannelData payChannel;
    private DKQueryOrderStatusCallBack callback;

    private OrderQueryManager() {

    }

    /**
     * Synchronized so that two threads calling for the first time still get one shared instance.
     */
    public static synchronized OrderQueryManager getInstance() {
        if (null == instance) {
            instance = new OrderQueryManager();
        }
        return instance;
    }

    /**
     * Only stores the values; no request is sent until init is called.
     */
    public void configure(String orderId, DKOrderPayChannelData channel,
            DKQueryOrderStatusCallBack callback) {
        this.orderId = orderId;
        this.payChannel = channel;
        this.callback = callback;
    }

    @Override
    public void init(Context context) {
        this.context = context;

        // 按订单号请求订单状态
        String splitName = "";
        if (DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY == payChannel) {
            splitName = "yeepay";
        }

        // Action code 4 tags this request, and onSuccess and onFailure act only on that code;
        // passing this routes the reply back here.
        HttpClient.getInstance()
                .sendRequest("http://gamesdk.example/standalone/queryOrderById",
                        4,
                        RequestBuilder.getInstance().buildOrderQuery(orderId, payChannel), this);
    }

    @Override
    public void onSuccess(int action, BaseResponse resp, int reqId) {
        switch (action) {
            case 4:
                // The cast relies on action 4 always answering with an OrderStatusResponse.
                OrderStatusResponse response = (OrderStatusResponse) resp;
                if (response.getResultCode() == 0) {
                    // The status is compared as trimmed text, so a status of 3 becomes "3" and
                    // maps to DK_ORDER_STATUS_SUCCESS.
                    String statusString = String.valueOf(response.getStatus())
                            .trim();
                    if ("0".equals(statusString)) {
                        // 未知状态
                        callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_UNKNOWN);
                    } else if ("1".equals(statusString)) {
                        // 处理中
                        callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                    } else if ("2".equals(statusString)) {
                        // 支付失败
                        callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    } else if ("3".equals(statusString)) {
                        // 支付成功
                        callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    } else if ("5".equals(statusString)) {
                        // 短信已发送
                        callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_SMS_SEND);
                    } else {
                        // Codes with no branch, such as 4, are reported as unknown rather than as
                        // failures.
                        callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_UNKNOWN);
                    }
                } else {
                    // A nonzero result code still goes to the success callback, with an unknown
                    // status; getDKOrderStatusFail is reached only through onFailure.
                    callback.getDKOrderStatusSuccess(DKOrderStatus.DK_ORDER_STATUS_UNKNOWN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(HttpCallback.HttpError error, int requestId) {

    }

    @Override
    public void onProgress(long current, long total, int requestId) {

    }

    @Override
    public void onFailure(int action, int requestId, int code, String message) {
        // Failures of other actions are ignored, so this callback hears only about its own query.
        if (action == 4) {
            callback.getDKOrderStatusFail();
        }
    }
}
