package com.baidu.bdgame.sdk.core;

/**
 * The balance and the pay password's state: 0 none set, 1 set (asked before paying), 2 set and
 * not asked.
 */
public class PaymentStatus {

    private BalanceInfo balance;
    private int payPasswordState;

    public BalanceInfo getBalance() {
        return balance;
    }

    public void setBalance(BalanceInfo balance) {
        this.balance = balance;
    }

    public int getStatus() {
        return payPasswordState;
    }

    public void setPayPasswordState(int payPasswordState) {
        this.payPasswordState = payPasswordState;
    }
}
