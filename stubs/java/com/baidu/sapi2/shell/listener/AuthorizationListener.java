// Stand-in for the sign-in library's listener of a web sign-up in SapiWebView.
package com.baidu.sapi2.shell.listener;

public interface AuthorizationListener {
    void onSuccess();

    void onFailed(int code, String msg);
}
