/*
 * Checks the server status of a list of stored pay orders, one order at a time, from an AsyncTask.
 * doInBackground takes the order list and a Context from its params and sends the query for index
 * 0. Each later query is sent from onSuccess, which records the reply and then moves currentIndex
 * forward, so the requests run strictly in sequence and never in parallel. currentOrder and
 * currentIndex are the shared state that ties each reply to its order. setCallback supplies the
 * listener that is told about orders whose status comes back as "3".
 */
package com.bridetra.platform.single.order.query;

import android.content.Context;
import android.os.AsyncTask;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.util.PayChannelResolver;

import java.util.ArrayList;

public class OrderQueryTask extends AsyncTask implements ResponseListener {
    ArrayList<PayOrder> orders = null;
    PayOrder currentOrder = null;
    Context context;
    int currentIndex = 0;
    IDKSDKCallBack callback;

    @Override
    protected Object doInBackground(Object[] params) {
        // The casts are unchecked: params[0] must be an ArrayList of PayOrder and params[1] a
        // Context, or this line fails with ClassCastException.
        orders = (ArrayList<PayOrder>) params[0];
        context = (Context) params[1];
        if (context == null) {
            throw new NullPointerException("Context can not be null");
        }
        // A null or empty list sends no request, and the task ends at once.
        if (orders != null && orders.size() >= 1) {
            queryOrderAt(currentIndex);
        }
        // This method only starts the chain; the remaining queries are started from onSuccess, not
        // from here.
        return null;
    }

    public OrderQueryTask setCallback(IDKSDKCallBack callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A null order or no network stops the chain here, because only onSuccess advances to the
     * next index.
     */
    private void queryOrderAt(int i) {
        currentOrder = orders.get(i);
        if (currentOrder != null && NetworkUtils.isNetworkAvailable()) {
            sendQuery(currentOrder);
        }
    }

    private void sendQuery(PayOrder order) {
        // The order's channel string is resolved to channel data and encoded together with the
        // order id into the request parameters.
        DKOrderPayChannelData payChannel = PayChannelResolver.resolveChannel(order.payChannel);
        String params = ParamEncoder.getInstance().encodeOrderQuery(order.orderId, payChannel);
        // This task is passed as the ResponseListener, so the reply arrives at its onSuccess or
        // onFailure.
        NetworkManager.getRequestSender().sendRequest(
                "https://gamesdk.platform.example/standalone/queryOrderById",
                4,
                params, this);
    }

    @Override
    public void onSuccess(int requestTag, ResponseData data, int requestId) {
        // The cast assumes the reply to this request is always a GameCardPayResult.
        GameCardPayResult resultData = (GameCardPayResult) data;
        // Appending "" turns the status into a string, so it can be compared with "3" and "2"
        // whatever type getOrderStatus returns.
        String status = resultData.getOrderStatus() + "";
        // Only a result code of 0 with status "2" or "3" is written to the database; any other
        // reply leaves the stored row unchanged.
        if (resultData.getResultCode() == 0 && (status.equals("3") || status.equals("2"))) {
            OrderDbManager.getInstance(context).updateOrderStatus(currentOrder.orderId, status);
            // Only status "3" builds a DKOrderInfoData from the current order and passes it to the
            // callback, encoded with code 2010.
            if (status.equals("3") && callback != null) {
                DKOrderInfoData orderInfo = new DKOrderInfoData();
                orderInfo.setDkOrderId(currentOrder.orderId);
                orderInfo.setDkOrderProductId(currentOrder.productId);
                orderInfo.setDkOrderPrice(currentOrder.getPrice());
                String json = ParamEncoder.getInstance().encode(2010, orderInfo);
                callback.onResponse(json);
            }
        }
        // The chain advances whatever the result code was. For example, with 3 orders, the reply
        // for index 2 fails the test 2 < 2, so no further query is sent.
        if (currentIndex < orders.size() - 1) {
            currentIndex++;
            queryOrderAt(currentIndex);
        }
    }

    /**
     * onFailure does nothing, so a failed request ends the chain at the current order.
     */
    @Override
    public void onFailure(int requestTag, int requestId, int errCode, String errMsg) {

    }

    @Override
    public void onStatus(DownloadState state, int requestId) {

    }

    @Override
    public void onProgress(long downloaded, long total, int requestId) {

    }
}
