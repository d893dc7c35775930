package com.baidu.bdgame.sdk.core;

/**
 * The order that a card or bank payment made.
 */
public class PayResult {

    private String serial;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
