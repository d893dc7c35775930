/*
 * Builds the two login requests sent to SdkConstants.activeApiUrl with request type 2: a password
 * login (command 49) and an access-token login (command 51). Each factory supplies its JSON body
 * through an anonymous subclass that implements buildBody. On the server's answer, parseSession
 * requires AccountID and AutoLoginSign and stores a type-1 Token and the account name on the
 * UserAccount. handleResult turns codes 34100, 41100, 34101 and 41101 into a LoginInfo placed in
 * response.second. The accountName set by the factories is the state both callbacks read.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求。
 * 分为密码登录和Token登录。
 *
 */
public abstract class AbstractLoginRequest extends BaseLoginTask {
    
    /**
     * Name passed to a factory method. When it is null or empty, the third-party token, the
     * LoginInfo username and removal of the saved account are all skipped.
     */
    private String accountName;

    /**
     * Private, so instances come only from the two factories, which set type, code and accountName
     * after construction.
     */
    private AbstractLoginRequest(Context context, String url, AccountCache accountCache) {
        super(context, url, accountCache);
    }
    
    /**
     * Password login, command 49. The user name is also kept for the third-party token and for
     * removing the saved account.
     */
    public static AbstractLoginRequest createPasswordLogin(Context context, final String userName,
                                                           final String password) {
        AbstractLoginRequest request = new AbstractLoginRequest(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance()) {
            @Override
            protected JSONObject buildBody(AccountCache accountCache) throws JSONException {
                JSONObject params = new JSONObject();
                params.put("UserName", userName);
                params.put("Password", password);
                return params;
            }
        };
        request.setRequestType(2);
        request.setRequestCode((short) 49);
        request.accountName = userName;
        return request;
    }
    
    /**
     * Token login, command 51. Only the access token goes into the body, while accountName is kept
     * as the password user name is in createPasswordLogin.
     */
    public static AbstractLoginRequest createTokenLogin(Context context, String accountName,
                                                        final String accessToken) {
        AbstractLoginRequest request = new AbstractLoginRequest(context,
                SdkConstants.activeApiUrl, AccountCache.getInstance()) {
            @Override
            protected JSONObject buildBody(AccountCache accountCache) throws JSONException {
                JSONObject params = new JSONObject();
                params.put("Bridetra_AccessToken", accessToken);
                return params;
            }
        };
        request.setRequestType(2);
        request.setRequestCode((short) 51);
        request.accountName = accountName;
        return request;
    }

    /**
     * Supplies the request body for each login kind. buildParams forwards to it with the same
     * cache.
     */
    protected abstract JSONObject buildBody(AccountCache accountCache) throws JSONException;

    @Override
    protected JSONObject buildParams(AccountCache info) throws JSONException {
        return buildBody(info);
    }

    @Override
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject contentObject) {
        // The base parsing runs first and its result is ignored. The pair below starts as success.
        super.parseSession(account, contentObject);
        Pair pair = new Pair<Boolean, String>(true, null);

        String accountId = JsonUtil.getString(contentObject, "AccountID");
        // A missing or empty AccountID ends parsing with first set to false and the error text,
        // and the account gets no new session.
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

        // Sessions from these logins use type 1, while BindAccountRequest stores type 0.
        Token session = new Token();
        session.setType(1);
        session.setUid(accountId);
        session.setSign(sign);

        if (!TextUtils.isEmpty(accountName)) {
            account.setThirdPartyToken(accountName);
        }

        account.setSession(session);

        return pair;
    }

    /**
     * Returns true for every code.
     */
    @Override
    protected boolean handleResult(AccountCache accountCache, int returnCode, Pair<String, Object> response,
                                        JSONObject contentObject) {
        // 34100 and 41100 first remove the saved account, then fall through to build login info,
        // exactly like 34101 and 41101. Other codes leave the response untouched.
        switch (returnCode) {
            case 34100:
            case 41100:
                if (!TextUtils.isEmpty(accountName)) {
                    BdGameApi.removeSavedAccountByName(getContext(), 1, accountName);
                }

            case 34101:
            case 41101:
                // For example, a 34100 answer for user "abc" first removes that saved account,
                // then builds LoginInfo with the server AccessToken, username "abc" and account
                // type 1.
                LoginInfo info = new LoginInfo();
                info.setAccessToken(JsonUtil.getString(contentObject, "AccessToken"));

                // 游戏传入的用户名
                if (!TextUtils.isEmpty(accountName)) {
                    info.setUsername(accountName);
                }

                info.setAccountType(1);

                // Title and body are copied as JsonUtil returns them, even when absent from the
                // content.
                AlertInfo alert = new AlertInfo();
                alert.setTitle(JsonUtil.getString(contentObject, "AlertMessageTitle"));
                alert.setBody(JsonUtil.getString(contentObject, "AlertMessageBody"));

                info.setAlert(alert);
                response.second = info;
                break;
        }
        
        // 继续回调
        return true;
    }
}
