/*
 * Logs in with a BDUSS value. The factory stores BDUSS and user name, and buildParams sends BDUSS
 * as the only body field. After BaseLoginTask.parseResponse has checked a code-0 reply,
 * parseSession builds a type-0 Token from AccountID and AutoLoginSign. It also puts the user name
 * and the sent BDUSS on the account, before parseResponse may save it.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用百度 BDUSS 登陆的请求。
 */
public class BdussLoginTask extends BaseLoginTask {

    private static final short API_ID_BAIDU_BDUSS = 2;

    private String bduss;

    /**
     * Unlike AccountLoginTask, there is no emptiness check: parseSession passes it to
     * setThirdPartyToken even when null or empty.
     */
    private String userName;

    private BdussLoginTask(Context context, String url, AccountCache cache) {
        super(context, url, cache);
    }

    /**
     * 创建一个百度 Bduss 登陆的任务。
     *
     * @param context  上下文。
     * @param userName 用户名。
     * @param bduss    百度Bduss。
     * @return 请求对象。
     */
    public static BdussLoginTask newBdussLogin(Context context, String userName, String bduss) {
        BdussLoginTask task = new BdussLoginTask(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        task.setRequestType(2);
        task.setRequestCode(API_ID_BAIDU_BDUSS);
        task.bduss = bduss;
        task.userName = userName;
        return task;
    }

    @Override
    protected JSONObject buildParams(AccountCache cache) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("BDUSS", bduss);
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
        // Type 0, so parseResponse does not require HasEmail_91.
        token.setType(0);
        token.setUid(autoLoginId);
        token.setSign(autoSign);
        account.setThirdPartyToken(userName);
        account.setSession(token);

        // 设置bduss
        account.setBduss(bduss);
        return error;
    }
}
