package com.baidu.bdgame.sdk.core;

/**
 * What the game adds to an order: the callback text it gave with the pay call, and its extra info.
 */
public class ProductInfo {

    private String callbackExtra;
    private String extInfo;

    public String getCallbackExtra() {
        return callbackExtra;
    }

    public void setCallbackExtra(String callbackExtra) {
        this.callbackExtra = callbackExtra;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
