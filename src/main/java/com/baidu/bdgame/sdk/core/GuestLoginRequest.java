/*
 * Requests a guest login using method 0 and command 20 against the active API URL and shared
 * account cache. parseSession turns the reply's AccountID and AutoLoginSign into a type 0 session,
 * failing with a missing-field error when either one is empty.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 游客登录。
 *
 */
public class GuestLoginRequest extends BaseLoginTask {

    private GuestLoginRequest(Context context, String url, AccountCache accountCache) {
        super(context, url, accountCache);
    }
    
    public static GuestLoginRequest create(Context context) {
        GuestLoginRequest request = new GuestLoginRequest(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        // Method 0 with command 20; no body parameters are overridden for a guest.
        request.setRequestType(0);
        request.setRequestCode((short) 20);
        return request;
    }

    /**
     * A guest session is type 0 with the signature kept; unlike the other logins, no third-party
     * token is set.
     */
    @Override
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject contentObject) {
        super.parseSession(account, contentObject);
        // Starts as (true, null). A failed check sets first to false, puts the error in second,
        // and returns before any session is set.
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
        // This is reached only after both checks pass, so a failed parse sets no session here.
        account.setSession(session);
        return pair;
    }
}
