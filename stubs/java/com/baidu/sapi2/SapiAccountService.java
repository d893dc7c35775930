// Stand-in for the sign-in library's account service: accounts registered through it are kept in
// memory; sign-in accepts those (name and password) and refuses others. Each call answers the
// callback it is given at once: onStart, onSuccess or onFailure (or the special case), onFinish.
package com.baidu.sapi2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.text.TextUtils;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.baidu.sapi2.result.SapiResult;

public class SapiAccountService {
    static final int CODE_REFUSED = 1;
    static final int CODE_USERNAME_EXIST = 2;
    static final int CODE_BDUSS_EXPIRED = 3;

    private final SapiAccountManager manager;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, SapiAccount> accounts = new HashMap<String, SapiAccount>();
    private int nextUid = 1000;

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public synchronized void login(LoginCallback callback, LoginDTO dto) {
        callback.onStart();
        LoginResult result = answer(new LoginResult(), 0, "登录成功");
        String password = dto.account == null ? null : passwords.get(dto.account);
        if (password != null && password.equals(dto.password)) {
            manager.setSession(accounts.get(dto.account));
            callback.onSuccess(result);
        } else {
            callback.onFailure(answer(result, CODE_REFUSED, "帐号或密码错误"));
        }
        callback.onFinish();
    }

    public synchronized void quickUserReg(QuickUserRegCallback callback, QuickUserRegDTO dto) {
        callback.onStart();
        QuickUserRegResult result = new QuickUserRegResult();
        if (TextUtils.isEmpty(dto.username) || TextUtils.isEmpty(dto.password)) {
            callback.onFailure(answer(result, CODE_REFUSED, "用户名和密码不能为空"));
        } else if (passwords.containsKey(dto.username)) {
            for (int i = 1; result.sugUsernameList.size() < 3; i++) {
                if (!passwords.containsKey(dto.username + i)) {
                    result.sugUsernameList.add(dto.username + i);
                }
            }
            callback.onUsernameExist(answer(result, CODE_USERNAME_EXIST, "用户名已存在"));
        } else {
            register(dto.username, dto.password);
            callback.onSuccess(answer(result, 0, "注册成功"));
        }
        callback.onFinish();
    }

    /** Registers a new account under a name of its own (and a random password), and signs it in. */
    public synchronized void fastReg(SapiCallback<FastRegResult> callback) {
        callback.onStart();
        String username = "user" + (nextUid + 1);
        while (passwords.containsKey(username)) {
            username += "_";
        }
        register(username, UUID.randomUUID().toString());
        callback.onSuccess(answer(new FastRegResult(), 0, "注册成功"));
        callback.onFinish();
    }

    public synchronized void getUserInfo(GetUserInfoCallback callback, String bduss) {
        callback.onStart();
        GetUserInfoResult result = new GetUserInfoResult();
        boolean known = false;
        for (SapiAccount account : accounts.values()) {
            known |= account.bduss.equals(bduss);
        }
        if (known) {
            callback.onSuccess(answer(result, 0, "成功"));
        } else {
            callback.onBdussExpired(answer(result, CODE_BDUSS_EXPIRED, "登录状态已失效"));
        }
        callback.onFinish();
    }

    /** No sign-in here asks for a captcha, so there is no captcha key. */
    public String getCaptchaKey() {
        return null;
    }

    public void getCaptcha(SapiCallback<GetCaptchaResult> callback) {
        callback.onStart();
        callback.onFailure(answer(new GetCaptchaResult(), CODE_REFUSED, "无验证码"));
        callback.onFinish();
    }

    private void register(String username, String password) {
        SapiAccount account = new SapiAccount();
        account.uid = String.valueOf(++nextUid);
        account.bduss = UUID.randomUUID().toString().replace("-", "");
        passwords.put(username, password);
        accounts.put(username, account);
        manager.setSession(account);
    }

    static <R extends SapiResult> R answer(R result, int code, String msg) {
        result.setResultCode(code);
        result.setResultMsg(msg);
        return result;
    }
}
