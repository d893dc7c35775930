package com.baidu.bdgame.sdk.core;

/**
 * An order that the server made for the game's order.
 */
public class CreatePayOrderResult {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
