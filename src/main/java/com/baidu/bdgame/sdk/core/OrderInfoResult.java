package com.baidu.bdgame.sdk.core;

/**
 * What the wallet pays: the order's id, the order text for the wallet, and the merchant id.
 */
public class OrderInfoResult {

    private String orderId;
    private String orderInfo;
    private String spId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }
}
