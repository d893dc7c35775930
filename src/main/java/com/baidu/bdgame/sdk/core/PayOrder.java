package com.baidu.bdgame.sdk.core;

/**
 * An order that a quick-pay channel made and that an SMS code confirms.
 */
public class PayOrder {

    private String orderId;
    private String phone;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
