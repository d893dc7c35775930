package com.baidu.bdgame.sdk.core;

/**
 * The bank of a bank-account channel.
 */
public class BankChannel {

    private String bankId;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }
}
