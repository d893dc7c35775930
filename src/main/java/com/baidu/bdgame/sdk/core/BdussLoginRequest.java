/*
 * Logs in with a BDUSS value, as method 2 and command 50. create stores the caller's LoginInfo and
 * BDUSS, buildParams sends the BDUSS with that info's access token, and parseSession turns
 * AccountID, AutoLoginSign and AccountIDType into a session of type 0 or 1. The bduss and userInfo
 * fields are shared across these steps, so once buildParams has run a null BDUSS is "" and that is
 * the value a type 0 account stores. handleResult builds login info for code 35100, and onSuccess
 * replaces the response with info built from the parsed account.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过BDUSS进行登录
 */
public class BdussLoginRequest extends BaseLoginTask {

    private static final short REQUEST_CODE_BDUSS = 50;

    /**
     * Normalised in place by buildParams, and read again by parseSession when the account type is
     * 0.
     */
    private String bduss;
    /**
     * The caller's login info. Its access token is sent, its user name becomes the type 1
     * third-party token and the 35100 user name, and its type and name pick the saved account
     * removed in onSuccess.
     */
    private LoginInfo userInfo;

    private BdussLoginRequest(Context context, String url, AccountCache accountCache) {
        super(context, url, accountCache);
    }

    public static BdussLoginRequest create(Context context, LoginInfo userInfo, String bduss) {
        BdussLoginRequest bdussLoginRequest = new BdussLoginRequest(context,
                SdkConstants.activeApiUrl, AccountCache.getInstance());
        bdussLoginRequest.setRequestType(2);
        bdussLoginRequest.setRequestCode(REQUEST_CODE_BDUSS);
        bdussLoginRequest.userInfo = userInfo;
        bdussLoginRequest.bduss = bduss;
        return bdussLoginRequest;
    }

    /**
     * Replaces a null BDUSS with "" so the key is always sent. userInfo must be non-null.
     */
    @Override
    protected JSONObject buildParams(AccountCache info) throws JSONException {
        JSONObject params = new JSONObject();
        // BDUSS为空时传空字符串
        bduss = ((bduss == null) ? "" : bduss);

        params.put("BDUSS", bduss);
        params.put("AccessToken", userInfo.getAccessToken());

        return params;
    }

    @Override
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject contentObject) {
        super.parseSession(account, contentObject);
        // Raw Pair so first and second can be assigned. It starts as (true, null), and each failed
        // check sets (false, error) and returns before any session is stored.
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
        // AccountIDType decides the session kind. 0 stores the BDUSS, 1 stores the game user name
        // as the third-party token, and anything else is rejected as invalid.
        Number accountType = JsonUtil.getNumber(contentObject, "AccountIDType");
        if (accountType == null) {
            pair.first = false;
            pair.second = missingFieldError("AccountIDType");
            return pair;
        }

        // intValue truncates a non-integer number, so 1.0 becomes 1 and 0.9 becomes 0; the switch
        // only sees the truncated value.
        int type = accountType.intValue();
        switch (type) {
            case 0:
            case 1:
                session.setType(type);
                session.setUid(accountId);
                session.setSign(sign);
                // The session is set before the type-specific field for both accepted types;
                // onSuccess later reads getSession().getType() from this account.
                account.setSession(session);
                if (type == 1) {
                    account.setThirdPartyToken(userInfo.getUsername());
                }
                if(type == 0){
                    account.setBduss(bduss);
                }
                break;
            default:
                pair.first = false;
                pair.second = invalidFieldError("AccountIDType");
                break;
        }

        return pair;
    }

    @Override
    protected boolean handleResult(AccountCache accountCache, int returnCode, Pair<String, Object> response,
                                        JSONObject contentObject) {
        // Only 35100 builds login info here; other codes continue with the response unchanged.
        switch (returnCode) {
            case 35100:

            LoginInfo info = new LoginInfo();
            info.setAccessToken(JsonUtil.getString(contentObject, "AccessToken"));
                // The name comes from the caller's userInfo, not the server reply, and the type is
                // fixed at 1.
                info.setUsername(userInfo.getUsername());
            info.setAccountType(1);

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

    /**
     * Always replaces the response with info from the parsed account. For type 0 accounts, an
     * saved account is removed using the caller's original user info.
     */
    @Override
    protected void onSuccess(AccountCache accountCache, int returnCode, Pair<String, Object> response,
                             Object result, JSONObject contentObject) {
        super.onSuccess(accountCache, returnCode, response, result, contentObject);

        UserAccount login = (UserAccount) result;
        LoginInfo user = new LoginInfo();
        // The response is rebuilt from the parsed account: its login name goes into the
        // access-token slot and the session type becomes the account type.
        user.setAccessToken(login.getLoginName());
        user.setUsername(login.getAccountName());
        user.setAccountType(login.getSession().getType());


        AlertInfo alert = new AlertInfo();
        alert.setTitle(JsonUtil.getString(contentObject, "AlertMessageTitle"));
        alert.setBody(JsonUtil.getString(contentObject, "AlertMessageBody"));
        user.setAlert(alert);

        // The removal uses the caller's type and name, not the parsed account's. For example, a
        // server AccountIDType of 0 removes the caller's saved entry even when the caller's info
        // had type 1.
        if (user.getAccountType() == 0){
            BdGameApi.removeSavedAccountByName(getContext(), userInfo.getAccountType(),
                    userInfo.getUsername());
        }

        response.second = user;
    }
}
