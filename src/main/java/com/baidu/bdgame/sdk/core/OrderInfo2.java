package com.baidu.bdgame.sdk.core;

import com.baidu.platformsdk.PayOrderInfo;

/**
 * The game's order as the cashier handles it: the game's serial, the product, the amount in cents
 * (0 lets the player choose it), the amount paid, and the game's exchange ratio (ratio game
 * currency for one yuan).
 */
public class OrderInfo2 {

    private String serial;
    private String productName;
    private long amount;
    private long payAmount;
    private int ratio;
    private long orderTime;
    private long payTime;

    public static OrderInfo2 fromPayOrderInfo(PayOrderInfo info) {
        OrderInfo2 order = new OrderInfo2();
        order.serial = info.getCooperatorOrderSerial();
        order.productName = info.getProductName();
        order.amount = info.getTotalPriceCent();
        order.payAmount = info.getTotalPriceCent();
        order.ratio = info.getRatio();
        order.orderTime = TimeSync.currentTime();
        return order;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getProductName() {
        return productName;
    }

    /** A fixed price: the player does not choose the amount. */
    public boolean isAmountFixed() {
        return amount > 0;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(long payAmount) {
        this.payAmount = payAmount;
    }

    public int getRateValue() {
        return ratio;
    }

    public String getRateUnit() {
        return productName;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }
}
