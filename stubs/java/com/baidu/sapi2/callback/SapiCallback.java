// Stand-in for the sign-in library's callback: onStart, then onSuccess or onFailure, then onFinish.
// Callers take the answer either in its own type or as a SapiResult; the typed form hands on to the
// other unless overridden.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public abstract class SapiCallback<R> {
    public abstract void onStart();

    public abstract void onFinish();

    public void onSuccess(R result) {
        onSuccess((SapiResult) result);
    }

    public void onFailure(R result) {
        onFailure((SapiResult) result);
    }

    public void onSuccess(SapiResult result) {
    }

    public void onFailure(SapiResult result) {
    }
}
