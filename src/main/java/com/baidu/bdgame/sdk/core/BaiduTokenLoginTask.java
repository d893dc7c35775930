/*
 * Logs in with a Baidu access token. The factory stores the token, and buildParams sends it as the
 * only body field. On a code-0 reply, BaseLoginTask.parseResponse checks the shared fields, then
 * parseSession builds a type-0 Token from AccountID and AutoLoginSign. Nonzero codes go to the
 * inherited handleResult, which accepts them without touching the result.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用百度 accessToken 登陆的请求。
 */
public class BaiduTokenLoginTask extends BaseLoginTask {

    private static final short API_ID_BAIDU_TOKEN = 3;

    private String baiduAccessToken;

    private BaiduTokenLoginTask(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    /**
     * 创建一个百度 AccessToken 登陆的任务。
     *
     * @param context          上下文。
     * @param baiduAccessToken 百度 accessToken。
     * @return 请求对象。
     */
    public static BaiduTokenLoginTask newBaiduTokenLogin(Context context,
                                                         String baiduAccessToken) {
        BaiduTokenLoginTask task = new BaiduTokenLoginTask(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        task.setRequestType(2);
        task.setRequestCode(API_ID_BAIDU_TOKEN);
        // Read only in buildParams, when the request body is built.
        task.baiduAccessToken = baiduAccessToken;
        return task;
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("Baidu_AccessToken", baiduAccessToken);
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
        // Type 0, unlike AccountLoginTask's 2, so parseResponse skips the HasEmail_91 check, and
        // no third-party token or BDUSS is set on the account.
        token.setType(0);
        token.setUid(autoLoginId);
        token.setSign(autoSign);
        account.setSession(token);
        return error;
    }

}
