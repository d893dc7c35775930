/*
 * Holds the order serial and jump URL that CashOrderRequest parses from a successful cash-order
 * reply; neither value is checked here.
 */
package com.baidu.bdgame.sdk.core;

public class CashOrderInfo {

    private String jumpUrl;
    private String orderSerial;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }
}
