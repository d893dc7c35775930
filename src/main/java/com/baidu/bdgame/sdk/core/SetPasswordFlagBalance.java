package com.baidu.bdgame.sdk.core;

/**
 * The balance and whether a pay password is set.
 */
public class SetPasswordFlagBalance {

    private BalanceInfo balance;
    private boolean payPasswordSet;

    public BalanceInfo getBalance() {
        return balance;
    }

    public void setBalance(BalanceInfo balance) {
        this.balance = balance;
    }

    public boolean isPayPasswordSet() {
        return payPasswordSet;
    }

    public void setPayPasswordSet(boolean payPasswordSet) {
        this.payPasswordSet = payPasswordSet;
    }
}
