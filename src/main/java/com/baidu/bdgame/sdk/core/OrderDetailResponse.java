package com.baidu.bdgame.sdk.core;

/**
 * A page of the account's orders.
 */
public class OrderDetailResponse {

    private java.util.List<OrderDetailItem> items;

    public java.util.List<OrderDetailItem> getItems() {
        return items;
    }

    public void setItems(java.util.List<OrderDetailItem> items) {
        this.items = items;
    }
}
