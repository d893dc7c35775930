/*
 * Holds one signed-in session: account name, optional local display name, guest flag, sign time, a
 * Token, and a separate bs token with its expiry. A Passport is built from a UserAccount by
 * fromUser or from stored JSON by fromJson, and toJson writes the same keys back. Both JSON
 * directions accept only token types 0, 1 and 2, and give null for any other.
 */
package com.baidu.bdgame.sdk.core;

import android.text.TextUtils;

import org.json.JSONObject;

public class Passport {

    /**
     * Read directly by toString, toJson and isSameToken, so it must be set before those are
     * called.
     */
    private Token token;

    private String account;

    private long signMillis;

    private boolean guest;

    /**
     * 本地账号，优先用于显示。
     */
    private String localAccount;

    private String bsToken;

    /**
     * Long.MIN_VALUE marks no bs token; fromUser uses Long.MAX_VALUE when one exists.
     */
    private long bsExpireTime = Long.MIN_VALUE;

    public Token getToken() {
        return token;
    }

    public String getBsToken() {
        return bsToken;
    }

    public void setBsToken(String bsToken, long bsExpireTime) {
        this.bsToken = bsToken;
        this.bsExpireTime = bsExpireTime;
    }

    public long getBsExpireTime() {
        return bsExpireTime;
    }

    public boolean hasAccount() {
        return !TextUtils.isEmpty(account);
    }

    public boolean hasSign() {
        return token != null && !TextUtils.isEmpty(token.getSign());
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSignMillis(long signMillis) {
        this.signMillis = signMillis;
    }

    public String getAccount() {
        return account;
    }

    public long getSignMillis() {
        return signMillis;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * Prefers the local account, then the account name, then an empty string; TextUtils.isEmpty
     * treats null and "" alike, so null is never returned.
     */
    public String getDisplayName()
    {
        if (!TextUtils.isEmpty(localAccount)) {
            return localAccount;
        } else if (!TextUtils.isEmpty(account)) {
            return account;
        } else {
            return "";
        }
    }

    public String getFormattedName() {
        String name = getDisplayName();
        if (PhoneDialer.isPhoneNumber(name)) {
            return PhoneDialer.formatNumber(name);
        }
        return name;
    }

    @Override
    public String toString() {
        return "Passport {" + "account:" + account +
                ", " +
                token.toString() +
                ", at:" + signMillis +
                "}";
    }

    /**
     * Requires a user with a non-null session; the user's third-party token becomes the local
     * account.
     */
    public static Passport fromUser(UserAccount user, long signMillis){
        Passport output = new Passport();
        output.setAccount(user.getAccountName());
        output.setSignMillis(signMillis);
        output.setToken(user.getSession());
        output.setGuest(user.isGuest());
        output.setLocalAccount(user.getThirdPartyToken());
        // Only a type-0 session sets the bs token here: a non-empty bduss gets expiry
        // Long.MAX_VALUE, an empty one is cleared to null with Long.MIN_VALUE; other types keep
        // the field defaults, which are the same.
        if (user.getSession().getType() == 0) {
            String bs = user.getBduss();
            if (!TextUtils.isEmpty(bs)) {
                output.setBsToken(bs, Long.MAX_VALUE);
            } else {
                output.setBsToken(null  , Long.MIN_VALUE);
            }
        }
        return output;
    }

    public String getLocalAccount() {
        return localAccount;
    }

    public void setLocalAccount(String localAccount) {
        this.localAccount = localAccount;
    }

    /**
     * Keys shared by fromJson and toJson; changing one stops JSON that was already stored from
     * reading back.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_SIGN_MILLIS = "sign_millis";
    private static final String KEY_UID = "uid";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_T_P = "t_p";
    private static final String KEY_GUEST = "g";
    private static final String KEY_LNAME="lname";
    private static final String KEY_BS = "bs";
    private static final String KEY_TYPE = "type";

    /**
     * A missing name reads as "", sign_millis as 0, g as false and lname as null.
     */
    public static Passport fromJson(JSONObject jo){
        Passport output = new Passport();
        output.setAccount(jo.optString(KEY_NAME, ""));
        output.setSignMillis(jo.optLong(KEY_SIGN_MILLIS));
        output.setGuest(jo.optBoolean(KEY_GUEST, false));
        output.setLocalAccount(jo.optString(KEY_LNAME, null));
        String bs = jo.optString(KEY_BS, "");
        // No separate bs expiry is stored, so a non-empty bs takes the sign time as its expiry,
        // while an empty one gets Long.MIN_VALUE.
        if (TextUtils.isEmpty(bs)) {
            output.setBsToken(bs, Long.MIN_VALUE);
        } else {
            output.setBsToken(bs, output.getSignMillis());
        }
        Token token = new Token();
        output.setToken(token);
        token.setSign(jo.optString(KEY_SIGN));
        token.setUid(jo.optString(KEY_UID));

        // A missing type defaults to -1; that value and any value outside 0..2 make the record
        // unusable, and null is returned.
        int type = jo.optInt(KEY_TYPE, -1);
        if (type == -1) {
            return null;
        } else if (type == 0) {
            token.setType(0);
        } else if (type == 1) {
            token.setType(1);
        } else if (type == 2) {
            token.setType(2);
        } else {
            return null;
        }
        return output;
    }

    public static JSONObject toJson(Passport passport){
        JSONObject jo = new JSONObject();
        try {
            // Null or empty strings are written as "" so that fromJson reads them back as empty.
            jo.put(KEY_NAME, TextUtils.isEmpty(passport.account) ? "" : passport.account);
            jo.put(KEY_SIGN_MILLIS, passport.signMillis);
            jo.put(KEY_UID, passport.token.getUid());
            jo.put(KEY_SIGN, TextUtils.isEmpty(passport.token.getSign()) ? "" : passport.token.getSign());
            // t_p is always written as false, and fromJson does not read it.
            jo.put(KEY_T_P, false);
            jo.put(KEY_GUEST, passport.guest);
            jo.put(KEY_LNAME, TextUtils.isEmpty(passport.localAccount) ? "" : passport.localAccount);
            jo.put(KEY_BS, TextUtils.isEmpty(passport.bsToken) ? "" : passport.bsToken);

            // Same type check as fromJson, so toJson never produces a record that fromJson would
            // reject for its type.
            int typeInt = passport.getToken().getType();
            int typeCode = -1;
            if (typeInt == 0) {
                typeCode = 0;
            } else if (typeInt == 1) {
                typeCode = 1;
            } else if (typeInt == 2) {
                typeCode = 2;
            } else {
                return null;
            }
            jo.put(KEY_TYPE, typeCode);
            return jo;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares uid and type only, so a token with a different sign still counts as the same.
     */
    public boolean isSameToken(Passport other) {
        return this.token.isSameToken(other.getToken());
    }
}
