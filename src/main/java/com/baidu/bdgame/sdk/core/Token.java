/*
 * Identifies a session by uid and numeric type, plus a sign string; toString prints a null sign as
 * empty.
 */
package com.baidu.bdgame.sdk.core;

public class Token {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 快速登录票据。
     */
    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "Token {" +
                "uid:" + uid +
                ", type:" + type +
                ", sign:" + (sign == null ? "" : sign) +
                "}";
    }

    /**
     * Matches on uid and type only and ignores the sign; this token's uid must be non-null.
     */
    public boolean isSameToken(Token other) {
        return this.getUid().equals(other.getUid()) && this.getType() == other.getType();
    }

}
