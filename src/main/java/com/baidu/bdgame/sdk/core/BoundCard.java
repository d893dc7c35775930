package com.baidu.bdgame.sdk.core;

/**
 * A bank card bound to the account for quick pay: its bind id, bank, number and phone.
 */
public class BoundCard {

    private String bindId;
    private String bankName;
    private String cardNumber;
    private String phone;

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
