// Stand-in for the sign-in library's registration callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.QuickUserRegResult;

public abstract class QuickUserRegCallback extends SapiCallback<QuickUserRegResult> {
    public abstract void onCaptchaRequired(QuickUserRegResult result);

    public abstract void onUsernameExist(QuickUserRegResult result);
}
