// Stand-in for the Weibo SDK's sign-in listener (com.weibo.sdk.android), as AuthDialog uses it.
package com.weibo.sdk.android;

public interface AuthListener {
    void onError(WebViewError error);
}
