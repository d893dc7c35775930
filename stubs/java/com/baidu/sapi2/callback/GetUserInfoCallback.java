// Stand-in for the sign-in library's user-info callback; onBdussExpired when the session token is unknown.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public abstract class GetUserInfoCallback extends SapiCallback<GetUserInfoResult> {
    public abstract void onBdussExpired(GetUserInfoResult result);
}
