package com.baidu.bdgame.sdk.core;

/**
 * A voucher of the account: its value, when it expires, and its action.
 */
public class VoucherInfo {

    private double money;
    private String expireTime;
    private ActionInfo actionInfo;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }
}
