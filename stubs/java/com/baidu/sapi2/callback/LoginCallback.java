// Stand-in for the sign-in library's login callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.LoginResult;

public abstract class LoginCallback extends SapiCallback<LoginResult> {
    /** The stand-in never asks for a captcha, so this is never called. */
    public void onCaptchaRequired(LoginResult result) {
    }

    public abstract void onLoginTypeConflict(LoginResult result);

    public abstract void onProxyActionRequired(LoginResult result);
}
