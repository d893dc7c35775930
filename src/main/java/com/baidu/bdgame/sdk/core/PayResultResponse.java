package com.baidu.bdgame.sdk.core;

/**
 * What a bank-card payment goes on with: the order's id and the trade number for UnionPay.
 */
public class PayResultResponse {

    private String orderId;
    private String tradeNo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
