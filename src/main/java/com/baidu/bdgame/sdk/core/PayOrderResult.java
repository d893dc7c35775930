package com.baidu.bdgame.sdk.core;

/**
 * An order that the balance paid.
 */
public class PayOrderResult {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
