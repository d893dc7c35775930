package com.bridetra.platform.single.order;

import com.bridetra.platform.single.network.ResponseListener;

/**
 * Description: 订单监听器
 */
public interface OrderListener {

    /**
     * 提交订单，结果通过传入的监听器返回。
     */
    void submitOrder(ResponseListener context);

    /**
     * 查询订单状态。查询的结果通过回调返回。
     */
    void queryOrderStatus();
}
