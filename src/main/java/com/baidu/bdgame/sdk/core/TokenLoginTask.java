/*
 * Logs in again with the access token from an earlier LoginInfo plus an optional BDUSS.
 * parseSession accepts only AccountIDType 0 or 2 and builds a session token of that type.
 * onSuccess turns the new UserAccount into a LoginInfo with alert texts, removing the earlier
 * saved account when the new type is 0. Code 33100 becomes a type-2 LoginInfo in handleResult;
 * other nonzero codes leave the result as the parent set it.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用 accessToken 登陆的请求。
 */
public class TokenLoginTask extends BaseLoginTask {

    private static final short API_ACTIVE_TOKEN = 45;

    /**
     * A null value is replaced by "" in buildParams, and the field keeps "", so a type-0 session
     * stores "" as the account's BDUSS.
     */
    private String bduss;

    /**
     * Read by buildParams, parseSession (type 2), onSuccess and handleResult, all without a null
     * check.
     */
    private LoginInfo loginResult;

    private TokenLoginTask(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    /**
     * 创建 accessToken 登录请求对象。
     *
     * @param context     上下文。
     * @param loginResult 登陆信息。
     * @param bduss       百度 BDUSS。
     * @return 请求对象。
     */
    public static TokenLoginTask newTokenLogin(Context context, LoginInfo loginResult, String bduss) {
        TokenLoginTask task = new TokenLoginTask(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        task.setRequestType(2);
        task.setRequestCode(API_ACTIVE_TOKEN);
        task.loginResult = loginResult;
        task.bduss = bduss;
        return task;
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {

        JSONObject object = new JSONObject();
        // Assigning the field, not a local, keeps the BDUSS key in the body and the same value for
        // parseSession.
        if (bduss == null) {
            bduss = "";
        }
        object.put("BDUSS", bduss);
        object.put("AccessToken", loginResult.getAccessToken());
        return object;
    }

    @Override
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject object) {
        super.parseSession(account, object);

        Pair<Boolean, String> error = new Pair<Boolean, String>(true, null);
        // 自动登陆后返回的用户 id
        String autoLoginId = JsonUtil.getString(object, "AccountID");
        if (TextUtils.isEmpty(autoLoginId)) {
            error.first = false;
            error.second = missingFieldError("AccountID");
            return error;
        }

        // 自动登陆后返回的签名
        String autoSign = JsonUtil.getString(object, "AutoLoginSign");
        if (TextUtils.isEmpty(autoSign)) {
            error.first = false;
            error.second = missingFieldError("AutoLoginSign");
            return error;
        }

        Token token = new Token();
        // Unlike the other fields, AccountIDType is read as a number; when absent, parsing fails
        // before any session is set.
        Number accountType = JsonUtil.getNumber(object, "AccountIDType");
        if (accountType == null) {
            error.first = false;
            error.second = missingFieldError("AccountIDType");
            return error;
        }

        int authWay = accountType.intValue();
        // Example: AccountIDType 2 gives a type-2 token and the old loginResult username as
        // third-party token. 0 gives a type-0 token with this task's BDUSS. 1 or 3 gives an
        // invalid-field error, and parseResponse returns false before reading the session.
        switch (authWay) {
            case 0:
            case 2:
                token.setType(authWay);
                token.setUid(autoLoginId);
                token.setSign(autoSign);
                account.setSession(token);

                if (authWay == 2) {
                    account.setThirdPartyToken(loginResult.getUsername());
                }

                if (authWay == 0) {
                    account.setBduss(bduss);
                }

                break;
            default:
                error.first = false;
                error.second = invalidFieldError("AccountIDType");
                return error;
        }
        return error;
    }

    @Override
    protected void onSuccess(AccountCache cache, int code, Pair<String, Object> result,
                             Object data, JSONObject object) {
        super.onSuccess(cache, code, result, data, object);
        UserAccount ua = (UserAccount) data;
        LoginInfo info = new LoginInfo();
        // The login name holds the reply's AccessToken, set in parseResponse, so the returned
        // LoginInfo carries the new token and the reply's user name.
        info.setAccessToken(ua.getLoginName());
        info.setUsername(ua.getAccountName());
        info.setAccountType(ua.getSession().getType());
        // 设置alert
        AlertInfo alert = new AlertInfo();
        alert.setTitle(JsonUtil.getString(object, "AlertMessageTitle"));
        alert.setBody(JsonUtil.getString(object, "AlertMessageBody"));
        info.setAlert(alert);
        // The saved account is removed by type and username of the original loginResult, not with
        // values from the new account.
        if (info.getAccountType() == 0) {
            BdGameApi.removeSavedAccountByName(getContext(), loginResult.getAccountType(),
                    loginResult.getUsername());
        }
        // Replaces the null set by super.onSuccess, while result.first stays "ok".
        result.second = info;
    }

    @Override
    protected boolean handleResult(AccountCache cache, int code,
                                   Pair<String, Object> result, JSONObject object) {
        switch (code) {
            // Only 33100 builds a LoginInfo; it then falls through to default, which just breaks.
            // result.first is not changed here.
            case 33100:
                LoginInfo info = new LoginInfo();
                info.setAccessToken(JsonUtil.getString(object, "AccessToken"));
                // The username comes from the original loginResult, and the type is fixed at 2
                // whatever the reply holds.
                info.setUsername(loginResult.getUsername());
                info.setAccountType(2);
                // 设置alert
                AlertInfo alert = new AlertInfo();
                alert.setTitle(JsonUtil.getString(object, "AlertMessageTitle"));
                alert.setBody(JsonUtil.getString(object, "AlertMessageBody"));
                info.setAlert(alert);
                result.second = info;
            default:
                break;
        }
        return true;
    }

}
