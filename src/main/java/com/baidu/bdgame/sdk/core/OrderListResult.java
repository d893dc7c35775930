package com.baidu.bdgame.sdk.core;

/**
 * The orders of the account.
 */
public class OrderListResult {

    private java.util.List<OrderInfo> orders;

    public java.util.List<OrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(java.util.List<OrderInfo> orders) {
        this.orders = orders;
    }
}
