package com.baidu.bdgame.sdk.core;

import java.util.List;

/**
 * The account's balance: amount / precision yuan (1250 / 100 is 12.50), the rate of the balance
 * kind, and the vouchers held. The way the balance pays comes from the payment's action info.
 */
public class BalanceInfo {

    private long amount;
    private int precision = 100;
    private float rate;
    private int balanceType;
    private List<VoucherInfo> voucherList;
    private ActionInfo channelInfo;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** The balance in cents. */
    public long getAmountCent() {
        return amount * 100 / precision;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(int balanceType) {
        this.balanceType = balanceType;
    }

    public List<VoucherInfo> getVoucherList() {
        return voucherList;
    }

    public void setVoucherList(List<VoucherInfo> voucherList) {
        this.voucherList = voucherList;
    }

    /** The balance can pay when there is any. */
    public boolean isAvailable() {
        return amount > 0;
    }

    public ActionInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ActionInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
