package com.baidu.bdgame.sdk.core;

/**
 * What a cashier query asks about: activities or vouchers.
 */
public class QueryParams {

    public static final QueryParams ACTIVITY = new QueryParams("Activity");
    public static final QueryParams VOUCHER = new QueryParams("Voucher");

    private final String type;

    private QueryParams(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
