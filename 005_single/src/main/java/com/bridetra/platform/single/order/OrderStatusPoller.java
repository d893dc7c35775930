package com.bridetra.platform.single.order;

import com.bridetra.platform.single.callback.OrderQueryListener;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.net.NetworkManager;
import com.bridetra.platform.single.net.RequestListener;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.OrderQueryResponse;
import com.bridetra.platform.single.request.RequestBuilder;

/**
 * 订单状态轮询器—微信支付回来轮询查询其支付状态
 *
 */
public class OrderStatusPoller implements RequestListener {
    
    /**微信支付完成，轮询查询订单状态结果的监听器*/
    private OrderQueryListener listener;
    /**已查询次数：第一次查询也计算在内*/
    private int retryCount = 0;
    /**最大重试查询次数*/
    private final int MAX_RETRIES = 2;
    /**设置重试延迟时间为300毫秒*/
    private final long RETRY_DELAY_MS = 300;
    /**订单ID*/
    private String orderId;

    public void setListener(OrderQueryListener listener) {
        this.listener = listener;
    }

    /**
     * 查询订单
     *
     * @param orderId 订单ID
     */
    public void queryOrder(String orderId) {
        this.orderId = orderId;//设置订单ID
        retryCount++;//次数加1

        // 设置请求参数
        String nextString = RequestBuilder.getInstance().buildOrderQuery(orderId, DKOrderPayChannelData.DK_ORDER_CHANNEL_WEIXIN_H5);
        //发送请求，4为订单查询请求类型
        NetworkManager.getInstance().request("http://api.example/standalone/queryOrderById", 4, nextString, this);
    }

    private void notifySuccess() {
        // 通知支付成功
        listener.onSuccess(orderId);
    }

    private void notifyFailure() {
        // 通知支付失败
        listener.onFailure(orderId);
    }

    @Override
    public void onResponse(int type, BaseResponse data, int requestId) {
        if (type == 4) {//订单查询请求结果
            OrderQueryResponse bean = (OrderQueryResponse) data;
            if (bean.getResultCode() == 0) {//请求服务器成功并且返回0的情况
                String tradestate = String.valueOf(bean.getTradeState());
                if (tradestate.equals("3")) {// 交易状态3为交易成功;其他情况算交易不成功
                    notifySuccess();//通知订单交易成功
                } else {//非交易成功
                    if(retryCount > MAX_RETRIES){//超过限定查询次数
                        notifyFailure();//确定为交易失败，不再查询了
                    }else{//不到限定查询次数，再次发起请求
                        try {
                            Thread.sleep(RETRY_DELAY_MS);//休眠一定时间
                            queryOrder(orderId);//再次发起请求
                        } catch (InterruptedException e) {
                            //请求异常
                            notifyFailure();//确定为交易失败，不再查询了
                            e.printStackTrace();
                        }
                    }
                }
            } else {//查询订单信息请求失败
                if(retryCount > MAX_RETRIES){//超过限定查询次数
                    notifyFailure();//确定为交易失败，不再查询了
                }else{
                    queryOrder(orderId);//再次发起请求
                }
            }
        }
    }

    @Override
    public void onStatusChanged(RequestListener.Status msg, int requestId) {
        // 请求异常状态
    }

    @Override
    public void onError(int requestId, int errorCode, int status, String msg) {
        //服务器交互异常
        if (requestId == 4) {
            if(retryCount > MAX_RETRIES){//超过限定查询次数
                notifyFailure();//确定为交易失败，不再查询了
            }else{
                queryOrder(orderId);//再次发起请求
            }
        }
    }

    @Override
    public void onProgress(long totalSize, long cadSize, int requestId) {
        // 请求执行进度
    }
}
