// Stand-in for the sign-in entry of the obfuscated Weibo SDK build (com.weibo.sdk.android): a(key,
// redirect) makes it for an app, a(activity, listener) signs in. Weibo's sign-in service is not
// rebuilt and its page is not loaded here, so signing in answers the listener with an error.
package com.weibo.sdk.android;

import android.app.Activity;

public class b_2 {
    public static b_2 a(String appKey, String redirectUrl) {
        return new b_2();
    }

    public void a(Activity activity, c listener) {
        listener.a(new e("微博登录不可用"));
    }
}
