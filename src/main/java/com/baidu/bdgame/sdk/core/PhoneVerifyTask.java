/*
 * Sends a phone verification code for a logged-in account and updates the current account on
 * success. Three factories feed createPhoneVerify with security type null, "1" or "2"; the masked
 * variant also records a masked phone. On code 0, parseResponse marks the SessionManager account
 * verified. If the masked phone matches the account name outside its masked span, it also replaces
 * the account name and third-party token with the masked phone and saves the session.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户通过手机验证的任务。
 */
public class PhoneVerifyTask extends BaseRequest<Void> {

    private String accessToken;

    private String phoneNo;

    private String phoneCode;

    /**
     * Null means plain verification: buildParams then sends SecurityType "0" and no SecurityCode.
     */
    private String securityType = null;

    private String securityCode;

    /**
     * Set only by newMaskedPhoneVerify; when null or empty, isMaskMatch returns false and the
     * account name is kept.
     */
    private String maskedPhone;

    private static final short TYPE_PHONE_VERIFY = 11;

    private PhoneVerifyTask(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    public static PhoneVerifyTask newPhoneVerify(Context context, String accessToken,
                                                 String phoneNo, String phoneCode) {
        return createPhoneVerify(context, accessToken, phoneNo, phoneCode, null, null);
    }

    public static PhoneVerifyTask newSecurityPhoneVerify(Context context,
                                                         String accessToken, String phoneNo, String phoneCode, String securityCode) {
        return createPhoneVerify(context, accessToken, phoneNo,
                phoneCode, "1", securityCode);
    }

    public static PhoneVerifyTask newMaskedPhoneVerify(Context context, String accessToken, String phoneNo,
                                                       String phoneCode, String maskedPhone, String securityCode) {
        PhoneVerifyTask phoneVerifyTask = createPhoneVerify(context, accessToken, phoneNo, phoneCode, "2", securityCode);
        phoneVerifyTask.maskedPhone = maskedPhone;
        return phoneVerifyTask;
    }


    private static PhoneVerifyTask createPhoneVerify(Context context, String accessToken,
                                                     String phoneNo, String phoneCode, String securityType, String securityCode) {
        PhoneVerifyTask task = new PhoneVerifyTask(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        task.setRequestType(2);
        task.setRequestCode(TYPE_PHONE_VERIFY);
        task.accessToken = accessToken;
        task.phoneNo = phoneNo;
        task.phoneCode = phoneCode;
        task.securityType = securityType;
        task.securityCode = securityCode;
        return task;
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("AccessToken", accessToken);
        object.put("PhoneNo", phoneNo);
        object.put("PhoneCode", phoneCode);
        // Example: newPhoneVerify sends SecurityType "0" only, while newSecurityPhoneVerify sends
        // "1" with its SecurityCode.
        if (securityType == null) {
            object.put("SecurityType", "0");
        } else {
            object.put("SecurityType", securityType);
            object.put("SecurityCode", securityCode);
        }
        return object;
    }

    @Override
    protected boolean parseResponse(AccountCache cache, int code,
                                    Pair<String, Void> result, JSONObject object) {

        super.parseResponse(cache, code, result, object);

        // Nonzero codes leave result untouched, yet the method still returns true.
        if (code == 0) {
            // Updates the account held by SessionManager, not one from the cache passed in; with
            // no logged-in account, only result.first is set.
            UserAccount account = SessionManager.getInstance().getAccount();
            if (account != null) {
                account.setVerified(true);
                if (isMaskMatch(account.getAccountName())) {
                    account.setAccountName(maskedPhone);
                    account.setThirdPartyToken(maskedPhone);
                    BdGameApi.saveSession(getContext(), account);
                }
            }
            result.first = "ok";
        }

        return true;
    }

    /**
     * Compares only the characters before the first and after the last non-digit of maskedPhone.
     * Example: "138****5678" becomes "138aaaa5678", first mask index 3 and last 6. Positions 0-2
     * and 7-10 must equal the account name, so "13812345678" matches. Digits between two mask
     * characters are not compared. With no non-digit at all, both indexes are -1, so every
     * position is compared. A length difference returns false at once.
     */
    private boolean isMaskMatch(String accountName) {
        if (TextUtils.isEmpty(maskedPhone) || TextUtils.isEmpty(accountName)
                || maskedPhone.length() != accountName.length()) {
            return false;
        }
        String maskedPhones = maskedPhone.replaceAll("[^0-9]", "a");
        int unmaskFirstPosi = maskedPhones.indexOf("a");
        int unmaskLastPosi = maskedPhones.lastIndexOf("a");
        for (int i = 0; i < maskedPhones.length(); i++) {
            if (i < unmaskFirstPosi || i > unmaskLastPosi) {
                char maskedChar = maskedPhones.charAt(i);
                char normalChar = accountName.charAt(i);
                if (normalChar != maskedChar) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected String getUrl() {
        // Same URL rule as BaseLoginTask: a non-empty SdkConstants.activeApiUrl wins at call time.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }

}
