// Stand-in for the sign-in library's web view: a plain WebView that loads nothing from the maker.
// Its pages (password change, phone binding, web sign-up, proxy login) are not served here: the
// sign-up and the proxy login answer their listener with a failure, the other pages stay empty, so
// the views and callbacks for those pages are not kept.
package com.baidu.sapi2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

public class SapiWebView extends WebView {
    private static final String NOT_SERVED = "页面不可用";

    private AuthorizationListener authorizationListener;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoNetworkView(View view) {
    }

    public void setTimeoutView(View view) {
    }

    /** The bar is laid over the page at the position its layout params give. */
    public void setProgressBar(ProgressBar bar) {
        addView(bar);
    }

    public void setOnBackCallback(OnBackCallback callback) {
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    public void loadModifyPwd(String bduss) {
    }

    public void loadBindWidget(BindWidgetAction action, String bduss) {
    }

    public void loadFastReg() {
        if (authorizationListener != null) {
            authorizationListener.onFailed(SapiAccountService.CODE_REFUSED, NOT_SERVED);
        }
    }

    public void loadLoginProxy(SapiCallback<LoginResult> callback, String url) {
        callback.onStart();
        callback.onFailure(SapiAccountService.answer(new LoginResult(), SapiAccountService.CODE_REFUSED, NOT_SERVED));
        callback.onFinish();
    }

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }
}
