package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.Key;

/**
 * What the requests need of the current state: the game's app id and key, the server's public key
 * and the session that init opened, the configuration versions init announced, and the logged-in
 * account, which SessionManager holds and stores.
 */
public class AccountCache {

    private static final String PREFS = "bdp_account_cache";
    private static final String PUB_KEY_EXPONENT = "10001";

    private static final AccountCache instance = new AccountCache();

    private String appId;
    private String appKey;
    private volatile SessionSecret sessionSecret;
    private PassportInfo passportInfo;
    private String basicConfigVer;
    private String errorDescVer;
    private String payConfigVer;
    private AccountListener listener;

    private AccountCache() {
    }

    public static AccountCache getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setApp(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** A request first runs init while no session is open. */
    public boolean isInitRequired() {
        return sessionSecret == null;
    }

    public SessionSecret getSessionSecret() {
        return sessionSecret;
    }

    public void setSessionSecret(Context context, SessionSecret secret) {
        this.sessionSecret = secret;
    }

    /** The server's public key (hex modulus) that init got; null before the server gave one. */
    public Key getPubKey(Context context) {
        String modulus = prefs(context).getString("pub_key", null);
        if (TextUtils.isEmpty(modulus)) {
            return null;
        }
        try {
            return RsaCipher.createPublicKey(modulus, PUB_KEY_EXPONENT);
        } catch (Exception e) {
            return null;
        }
    }

    public void setPubKey(Context context, String pubKey) {
        prefs(context).edit().putString("pub_key", pubKey).commit();
    }

    public void clearPubKey(Context context) {
        prefs(context).edit().remove("pub_key").commit();
    }

    public int getAccountTypePrefer(Context context) {
        return BdGameApi.getPlatformType(context);
    }

    public PassportInfo getPassportInfo() {
        return passportInfo;
    }

    public void setPassportInfo(PassportInfo passportInfo) {
        this.passportInfo = passportInfo;
    }

    public void setBasicConfigVer(Context context, String version) {
        basicConfigVer = version;
    }

    public void setErrorDescVer(Context context, String version) {
        errorDescVer = version;
    }

    public void setPayConfigVer(Context context, String version) {
        payConfigVer = version;
    }

    /** The basic configuration's version that init announced. */
    public String getConfigVersion() {
        return basicConfigVer;
    }

    public String getPayConfigVer() {
        return payConfigVer;
    }

    public void saveConfig(Context context) {
        prefs(context).edit().putString("basic_config_ver", basicConfigVer)
                .putString("error_desc_ver", errorDescVer)
                .putString("pay_config_ver", payConfigVer).commit();
    }

    public UserAccount getAccount() {
        return SessionManager.getInstance().getAccount();
    }

    /** Makes the account the logged-in one. */
    public void saveSession(Context context, UserAccount account) {
        SessionManager.getInstance().setAccount(context, account);
    }

    /** Stores the account among the saved ones. */
    public void saveAccount(Context context, UserAccount account) {
        SessionManager.getInstance().saveAccount(context, account);
    }

    /** A token that the server no longer accepts leaves the saved accounts. */
    public void onTokenInvalid(Context context, Token token) {
        SessionManager.getInstance().removeSavedAccount(context, token);
    }

    /** A token that was upgraded to another account leaves the saved accounts. */
    public void onTokenUpgraded(Context context, Token token) {
        SessionManager.getInstance().removeSavedAccount(context, token);
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }
}
