/*
 * Sends bind-account requests (type 2) that link a third-party access token to a named account
 * using a bind code and password. create sends command 22, and createWithSession sends command 39
 * and also records the current session. parseSession requires AccountID and AutoLoginSign and
 * stores a type-0 Token and the bind user name on the account. When a session was recorded,
 * onSuccess replaces the response with a LoginInfo built from the resulting account, then removes
 * the earlier session's saved account.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户与某个第三方应用的账号，底层API。
 *
 */
public class BindAccountRequest extends BaseLoginTask {

    private String accessToken;

    private String bindUserName;

    private String bindCode;

    private String password;

    /**
     * Session of the account logged in when createWithSession ran. When it is null, onSuccess does
     * only the base handling.
     */
    private Token savedSession;

    private BindAccountRequest(Context context) {
        super(context, SdkConstants.activeApiUrl, AccountCache.getInstance());
    }

    /**
     * Command 22, which captures no current session, so onSuccess does only the base handling.
     */
    public static BindAccountRequest create(Context context, String thirdPartyAccessToken,
                                            String accountName, String bindCode, String password) {
        BindAccountRequest request = new BindAccountRequest(context);
        request.setRequestCode((short) 22);
        request.setRequestType(2);
        request.accessToken = thirdPartyAccessToken;
        request.bindUserName = accountName;
        request.bindCode = bindCode;
        request.password = password;
        return request;
    }

    public static BindAccountRequest createWithSession(Context context,
                                          String thirdPartyAccessToken, String accountName,
                                          String bindCode, String password) {
        BindAccountRequest request = new BindAccountRequest(context);
        request.setRequestCode((short) 39);
        request.setRequestType(2);
        request.accessToken = thirdPartyAccessToken;
        request.bindUserName = accountName;
        request.bindCode = bindCode;
        request.password = password;

        // The account is read once, here, so a login made after creation is not captured. With no
        // account, savedSession stays null.
        UserAccount account = SessionManager.getInstance().getAccount();

        if (account != null) {
            // 已经登录
            request.savedSession = account.getSession();
        }
        return request;
    }

    /**
     * Requires AccountID and AutoLoginSign to be present. The stored token gets type 0 and the
     * received sign.
     */
    @Override
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject contentObject) {
        super.parseSession(account, contentObject);
        Pair pair = new Pair<Boolean, String>(true, null);

        String accountId = JsonUtil.getString(contentObject, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            pair.first = false;
            pair.second = missingFieldError("AccountID");
            return pair;
        }

        final String sign = JsonUtil.getString(contentObject, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            pair.first = false;
            pair.second = missingFieldError("AutoLoginSign");
            return pair;
        }

        Token session = new Token();
        session.setType(0);
        session.setUid(accountId);
        session.setSign(sign);

        // Unlike the login requests, the bind user name is set even when null or empty.
        account.setThirdPartyToken(bindUserName);
        account.setSession(session);

        return pair;
    }

    @Override
    protected void onSuccess(AccountCache accountCache, int returnCode, Pair<String, Object> response,
                                    Object result, JSONObject contentObject) {
        super.onSuccess(accountCache, returnCode, response, result, contentObject);

        if (savedSession != null) {
            // 之前已经登录，退出之前的帐号。
            UserAccount login = (UserAccount) result;
            LoginInfo user = new LoginInfo();
            // The access token field is filled from the account's login name, not from the
            // response content.
            user.setAccessToken(login.getLoginName());
            user.setUsername(login.getAccountName());
            user.setAccountType(login.getSession().getType());

            AlertInfo alert = new AlertInfo();
            alert.setTitle(JsonUtil.getString(contentObject, "AlertMessageTitle"));
            alert.setBody(JsonUtil.getString(contentObject, "AlertMessageBody"));
            user.setAlert(alert);
            response.second = user;

            // The saved account goes after the response is built, so the new login info stays.
            BdGameApi.removeSavedAccount(getContext(), savedSession);
        }
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {
        // Key spellings such as PassWord differ from the password login's Password and are sent
        // exactly as written.
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("BindUserName", bindUserName);
        params.put("BindCode", bindCode);
        params.put("PassWord", password);
        return params;
    }    
}
