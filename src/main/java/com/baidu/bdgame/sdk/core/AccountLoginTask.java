/*
 * Builds username login requests, either by password or by an auto-login signature, and reads the
 * server's reply. Each factory creates an anonymous subclass whose buildLoginParams fills in the
 * second credential, then sets the request code and userName. The inherited parseResponse calls
 * parseSession on a code-0 reply to turn AccountID and AutoLoginSign into a type-2 Token. For a
 * nonzero code it calls handleResult, which turns four codes into a LoginInfo carrying the reply's
 * access token and alert texts.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用用户名进行的用户登录请求。
 */
public abstract class AccountLoginTask extends BaseLoginTask {

    /**
     * Copied onto the task by both factories so parseSession and handleResult can use it; null or
     * empty skips the third-party token, username and saved-account removal.
     */
    private String userName;

    /**
     * Private, so instances come only from the two factories, which set request type, request code
     * and userName before returning the task.
     */
    private AccountLoginTask(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    /**
     * 请求用户进行密码登录。
     *
     * @param context  上下文。
     * @param userName 用户名。
     * @param password 密码。
     * @return 请求对象。
     */
    public static AccountLoginTask newPasswordLogin(final Context context, final String userName,
                                                    final String password) {
        // The anonymous subclass captures userName and password as final parameters, and its
        // buildLoginParams reads them later when BaseRequest builds the request body.
        AccountLoginTask task =
                new AccountLoginTask(context, SdkConstants.activeApiUrl, AccountCache.getInstance()) {
                    @Override
                    protected JSONObject buildLoginParams(AccountCache cache) throws JSONException {
                        JSONObject object = new JSONObject();
                        object.put("UserName", userName);
                        object.put("Password", password);
                        return object;
                    }
                };
        task.setRequestType(2);
        // Only the request code and the credential key differ from newAutoLogin: 44 with
        // "Password" here, 48 with "UapAutoLoginSign" there.
        task.setRequestCode((short) 44);
        // Set after construction because the anonymous body reads the captured parameter, while
        // parseSession and handleResult read this field.
        task.userName = userName;

        return task;
    }


    /**
     * 请求进行帐号自动登录。
     *
     * @param context       上下文。
     * @param userName      用户名。
     * @param autoLoginSign 自动登录时需要用到的签名。
     * @return 请求对象。
     */
    public static AccountLoginTask newAutoLogin(final Context context, final String userName,
                                                final String autoLoginSign) {
        AccountLoginTask task =
                new AccountLoginTask(context, SdkConstants.activeApiUrl, AccountCache.getInstance()) {
                    @Override
                    protected JSONObject buildLoginParams(AccountCache cache) throws JSONException {
                        JSONObject object = new JSONObject();
                        object.put("UserName", userName);
                        object.put("UapAutoLoginSign", autoLoginSign);
                        return object;
                    }
                };
        task.setRequestType(2);
        task.setRequestCode((short) 48);
        task.userName = userName;

        return task;
    }

    /**
     * 创建一个登陆请求所携带的请求数据。
     *
     * @param cache 帐号缓存。
     * @return 封装为 JSONObject 的请求数据。
     * @throws JSONException 封装 JSONObject 时可能会抛出的异常。
     */
    protected abstract JSONObject buildLoginParams(AccountCache cache) throws JSONException;

    /**
     * Delegates to the abstract hook, so the body always comes from the factory's anonymous class.
     */
    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {
        return buildLoginParams(cache);
    }

    @Override
    protected Pair<Boolean, String> parseSession(UserAccount account, JSONObject object) {
        // The base version returns null and does nothing else, so its result is ignored here.
        super.parseSession(account, object);
        // Starts as success (true, null); a missing field sets first to false and puts the message
        // in second, which BaseLoginTask.parseResponse then copies into result.first.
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
        // Type 2 makes BaseLoginTask.parseResponse also require and parse HasEmail_91 after this
        // method returns.
        token.setType(2);
        token.setUid(autoLoginId);
        token.setSign(autoSign);
        if (!TextUtils.isEmpty(userName)) {
            account.setThirdPartyToken(userName);
        }
        account.setSession(token);
        return error;
    }

    @Override
    protected boolean handleResult(AccountCache cache, int code,
                                   Pair<String, Object> result, JSONObject object) {
        // Codes 32100 and 42100 remove the saved account, then fall through on purpose to build
        // LoginInfo, the same as for 32101 and 42101.
        switch (code) {
            case 32100:
            case 42100:
                // A null or empty userName skips the removal, but LoginInfo is still built below.
                if (!TextUtils.isEmpty(userName)) {
                    BdGameApi.removeSavedAccountByName(getContext(), 2, userName);
                }
                // 继续构造登录信息
            case 32101:
            case 42101:
                // 这两个错误码下，从返回数据中取出 AccessToken 和提示信息
                LoginInfo info = new LoginInfo();
                info.setAccessToken(JsonUtil.getString(object, "AccessToken"));
                if (!TextUtils.isEmpty(userName)) {
                    info.setUsername(userName);
                }
                info.setAccountType(2);
                AlertInfo alert = new AlertInfo();
                alert.setTitle(JsonUtil.getString(object, "AlertMessageTitle"));
                alert.setBody(JsonUtil.getString(object, "AlertMessageBody"));
                info.setAlert(alert);
                result.second = info;
            // Other codes leave result as set before, and the method returns true for every code,
            // so parseResponse also returns true for any nonzero code.
            default:
                break;
        }
        return true;
    }

}
