/*
 * Builds a login request that trades a stored Token for a fresh session. create fixes request type
 * 2, protocol code 46 and the active API URL. buildParams sends the token's type, uid and sign,
 * parseSession puts a new Token on the UserAccount, and handleResult reacts to two server statuses
 * through the AccountCache.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临时Token登录。
 */
public class TokenLoginRequest extends BaseLoginTask {

    private static final short PROTOCOL_CODE = 46;

    private String account;
    private Token loginToken;

    private TokenLoginRequest(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    public static TokenLoginRequest create(Context context,
            String account, Token loginToken) {
        TokenLoginRequest req = new TokenLoginRequest(context,
                SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        req.setRequestType(2);
        req.setRequestCode(PROTOCOL_CODE);
        req.account = account;
        req.loginToken = loginToken;
        return req;
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {
        JSONObject params = new JSONObject();
        // The type is sent as a decimal string, so type 1 becomes "1".
        params.put("AccountIDType", String.valueOf(loginToken.getType()));
        params.put("AccountIDValue", loginToken.getUid());
        params.put("AutoLoginSign", loginToken.getSign());
        return params;
    }

    @Override
    protected Pair<Boolean, String> parseSession(UserAccount user,
            JSONObject joResponse) {
        // Base parsing runs first and its result is not used; the fields below decide success.
        super.parseSession(user, joResponse);

        Pair<Boolean, String> parseResult = new Pair<Boolean, String>(true, null);

        // AccountID and AutoLoginSign must both be present and non-empty; the first one missing
        // stops parsing with an error that names it.
        String uid = JsonUtil.getString(joResponse, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            parseResult.first = false;
            parseResult.second = missingFieldError("AccountID");
            return parseResult;
        }

        String sign = JsonUtil.getString(joResponse, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            parseResult.first = false;
            parseResult.second = missingFieldError("AutoLoginSign");
            return parseResult;
        }

        Token session = new Token();
        // The type is taken from the request token, not from the response.
        session.setType(loginToken.getType());
        session.setUid(uid);
        session.setSign(sign);

        // The account passed to create is stored as the third-party token, which Passport.fromUser
        // later uses as the local display name.
        user.setThirdPartyToken(account);
        user.setSession(session);

        return parseResult;
    }

    @Override
    protected boolean handleResult(AccountCache cache, int status, Pair<String, Object> result,
            JSONObject joResponse) {

        // 36005 reports the token invalid to the cache. 36100 marks it upgraded and returns a
        // LoginInfo with the access token and alert text, except for type 0, which clears
        // result.second and returns early. Every status returns true.
        switch (status) {
        case 36005:
            cache.onTokenInvalid(getContext(), loginToken);
            break;
        case 36100:
            if (loginToken.getType() == 0) {
                result.second = null;
                return true;
            }
            cache.onTokenUpgraded(getContext(), loginToken);

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccessToken(JsonUtil.getString(joResponse, "AccessToken"));
            loginInfo.setUsername(account);
            loginInfo.setAccountType(loginToken.getType());
            AlertInfo alert = new AlertInfo();
            alert.setTitle(JsonUtil.getString(joResponse, "AlertMessageTitle"));
            alert.setBody(JsonUtil.getString(joResponse, "AlertMessageBody"));
            loginInfo.setAlert(alert);

            result.second = loginInfo;
            break;
        default:
            break;
        }
        return true;
    }
}
