/*
 * Shared reply handling for login requests. The final parseResponse sends a nonzero code to the
 * handleResult hook. A code-0 reply must carry Uid, HasPhoneNum, AccessToken, Baidu_AccessToken,
 * IsGuest and BaiduOauthID. It then calls the parseSession hook for the session token, fills a
 * UserAccount and, unless setSaveSession(false) was called, stores session and account in the
 * cache before onSuccess writes the caller's result. A missing or non-integer field stops parsing,
 * puts the message in result.first and returns false before anything is cached.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 登陆请求的基类。
 */
class BaseLoginTask extends BaseRequest<Object> {

    /**
     * When false, parseResponse still builds the account and calls onSuccess but writes nothing to
     * the cache.
     */
    private boolean saveSession = true;

    /**
     * 创建一个登陆任务。
     *
     * @param context 上下文。
     * @param url     请求地址。
     * @param cache   账户缓存。
     */
    protected BaseLoginTask(Context context, String url, AccountCache cache) {
        super(context, url, cache);

    }

    /**
     * 设置是否存储该次登陆请求得到的帐号Session，默认值为true。
     *
     * @param save true表示存储，false表示不存储。
     */
    public void setSaveSession(boolean save) {
        saveSession = save;
    }

    @Override
    protected final boolean parseResponse(AccountCache cache, int code,
                                          Pair<String, Object> result, JSONObject object) {
        super.parseResponse(cache, code, result, object);
        // On a nonzero code the success fields below are never read, and handleResult's boolean is
        // returned as is.
        if (code != 0) {
            if (!handleResult(cache, code, result, object)) {
                return false;
            }
            return true;
        }
        // 登陆成功存储数据
        String uid = JsonUtil.getString(object, "Uid");
        if (TextUtils.isEmpty(uid)) {
            result.first = missingFieldError("Uid");
            return false;
        }

        // uname
        String uname = JsonUtil.getString(object, "UserName");
        // dispname
        String dispName = JsonUtil.getString(object, "DisplayName");

        // hasPhone
        String hasPhone = JsonUtil.getString(object, "HasPhoneNum");
        // UserName and DisplayName above are optional and stored as returned. HasPhoneNum is only
        // checked for presence here and parsed further down, after parseSession.
        if (TextUtils.isEmpty(hasPhone)) {
            result.first = missingFieldError("HasPhoneNum");
            return false;
        }

        // accessToken
        String loginName = JsonUtil.getString(object, "AccessToken");
        if (TextUtils.isEmpty(loginName)) {
            result.first = missingFieldError("AccessToken");
            return false;
        }

        // Baidu_AccessToken
        String oauthAccessToken = JsonUtil.getString(object, "Baidu_AccessToken");
        if (TextUtils.isEmpty(oauthAccessToken)) {
            result.first = missingFieldError("Baidu_AccessToken");
            return false;
        }

        UserAccount account = new UserAccount();
        // 是否游客账号
        String isGuest = JsonUtil.getString(object, "IsGuest");
        if (TextUtils.isEmpty(isGuest)) {
            result.first = missingFieldError("IsGuest");
            return false;
        }
        try {
            // Any integer other than 0, such as "1" or "-1", marks a guest; a non-integer such as
            // "yes" gives an invalid-field error.
            account.setGuest(Integer.parseInt(isGuest) != 0);
        } catch (NumberFormatException e) {
            result.first = invalidFieldError("IsGuest");
            return false;
        }

        // 百度快登授权ID
        String oauthUid = JsonUtil.getString(object, "BaiduOauthID");
        if (TextUtils.isEmpty(oauthUid)) {
            result.first = missingFieldError("BaiduOauthID");
            return false;
        }

        // Runs after the common checks and must set the session, because the next check reads
        // account.getSession().getType().
        Pair<Boolean, String> error = parseSession(account, object);
        if (!error.first) {
            result.first = error.second;
            return false;
        }

        // 是用户登陆的情况下设置绑定了邮箱
        if (account.getSession().getType() == 2) {
            // 设置绑定
            String isBound = JsonUtil.getString(object, "HasEmail_91");
            // Required only for type-2 sessions; for other types bound is left unset.
            if (TextUtils.isEmpty(isBound)) {
                result.first = missingFieldError("HasEmail_91");
                return false;
            }
            try {
                account.setBound(Integer.parseInt(isBound) != 0);
            } catch (NumberFormatException e) {
                result.first = invalidFieldError("HasEmail_91");
                return false;
            }
        }

        account.setUserId(uid);
        account.setAccountName(uname);
        account.setUserName(dispName);
        try {
            // Parsed after the session, so a bad HasPhoneNum is reported only once all earlier
            // fields passed.
            account.setVerified(Integer.parseInt(hasPhone) != 0);
        } catch (NumberFormatException e) {
            result.first = invalidFieldError("HasPhoneNum");
            return false;
        }
        // The reply's AccessToken is kept as the login name; TokenLoginTask.onSuccess reads it
        // back with getLoginName as the new access token.
        account.setLoginName(loginName);
        account.setOauthAccessToken(oauthAccessToken);
        account.setOauthUid(oauthUid);
        // 存储session
        if (this.saveSession) {
            // The session is written before the account; both calls use the task's context.
            this.saveSession(cache, account);
            cache.saveAccount(getContext(), account);
        }
        // Gets the finished account as data so subclasses can replace the result's payload; the
        // base version sets "ok" and null.
        onSuccess(cache, code, result, account, object);
        return true;
    }

    /**
     * 用于子类，用来检查结果和构造自定义返回给前台调用者的返回类型。
     *
     * @param cache  缓存的用户信息。
     * @param code   处理结果代码。
     * @param result 最终返回给请求调用者的结果。
     * @param object 请求服务返回的信息。
     * @return true 表示结果可以继续解析，false 表示错误已经知晓，不需要继续处理。
     */
    protected boolean handleResult(AccountCache cache, int code,
                                   Pair<String, Object> result, JSONObject object) {
        // The default accepts every nonzero code and leaves result untouched.
        return true;
    }

    /**
     * 请求成功的回调，可以在这里自己定义返回给接口调用者的返回类型。
     *
     * @param cache  缓存的用户信息。
     * @param code   处理结果代码。
     * @param result 最终返回给请求调用者的结果。
     * @param data   已经解析完成的返回数据对象。
     * @param object 请求服务返回的信息。
     */
    protected void onSuccess(AccountCache cache, int code,
                             Pair<String, Object> result, Object data, JSONObject object) {
        result.first = "ok";
        result.second = null;
    }

    private void saveSession(AccountCache cache, UserAccount account) {
        cache.saveSession(getContext(), account);
    }

    /**
     * 用户登录时在 parseResponse 中调用以从返回的 JSONObject 中解析 Session 信息。
     *
     * @param account 生成的 UserAccount 对象。
     * @param object  登录请求返回的 JSONObject。
     * @return 如果返回正常，则 Pair.first == true；解析出错时， Pair.first == false，同时
     * Pair.second 则为提示信息。
     */
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject object) {
        return null;
    }

    @Override
    protected String getUrl() {
        // Read at call time, so a non-empty SdkConstants.activeApiUrl overrides the URL given to
        // the constructor; an empty one falls back to BaseRequest's URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
