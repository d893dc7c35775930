/*
 * Queries the status of a payment order on the server and reports it through a callback. query
 * stores the order id, pay channel and callback in the singleton. start must follow it: it encodes
 * those values with ParamEncoder and sends the request with tag 4 and this object as listener.
 * onSuccess and onFailure react only to tag 4 and pass an encoded result string to the stored
 * callback.
 */
package com.bridetra.platform.single.ads;

import android.content.Context;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;

/**
 * 订单查询
 */
public class OrderQueryManager implements ResponseListener, ErrorCallback {
    private static OrderQueryManager instance;
    private Context context;
    private IDKSDKCallBack callback;
    private String orderId;
    private int payChannel;


    private OrderQueryManager() {
        context = null;
        orderId = "";
    }

    public synchronized static OrderQueryManager getInstance() {
        if (null == instance) {
            instance = new OrderQueryManager();
        }
        return instance;
    }

    /**
     * Only records the arguments; nothing is sent until start, and a later query overwrites the
     * values of an earlier one.
     */
    public void query(String orderId, int payChannel, IDKSDKCallBack callback) {
        this.orderId = orderId;
        this.payChannel = payChannel;
        this.callback = callback;
    }

    @Override
    public void start(Context context) {
        this.context = context;
        // The stored int is mapped to a DKOrderPayChannelData value before encoding.
        String param = ParamEncoder.getInstance().encodeOrderQuery(orderId, DKOrderPayChannelData.valueOf(payChannel));
        NetworkManager.getRequestSender().sendRequest("http://gamesdk.m.bridetra.com/standalone/queryOrderById", 4, param, this);
    }

    @Override
    public void onSuccess(int tag, ResponseData data, int position) {
        if (tag == 4) {

            GameCardPayResult cardPayResult = (GameCardPayResult) data;
            String resultCode = "0";
            String param = "";
            // A non-zero error code leaves param empty, so the callback gets an empty string. With
            // code 0 it gets code 4000 with the trimmed order status; for example, status 2
            // becomes "2".
            if( cardPayResult.getErrorCode() == 0){
                resultCode = String.valueOf(cardPayResult.getOrderStatus()).trim();
                param = ParamEncoder.getInstance().encodeResult(4000,resultCode);
            }
            callback.onResponse(param);
        }
    }

    @Override
    public void onStatus(ResponseListener.DownloadState downloadState, int requestId) {

    }

    @Override
    public void onProgress(long downloaded, long total, int requestId) {

    }

    @Override
    public void onFailure(int tag, int code, int errorResId, String message) {
        if (tag == 4) {
            String resultCode = "0";
            // Every failure with tag 4 reports code 4001 with status "0", whatever the error code
            // or message.
            String response = ParamEncoder.getInstance().encodeResult(4001, resultCode);
            callback.onResponse(response);
        }
    }
}
