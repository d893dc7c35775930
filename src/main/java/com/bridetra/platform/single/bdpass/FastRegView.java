/*
 * Shows the fast phone registration web page as a stacked account view, with the shared title bar
 * hidden so the page fills the view. The finish callback walks back through web history before
 * leaving the view. The authorization listener turns the outcome into statistics and a navigation
 * step, and on success reports a login result with code 7006 to BaiduPassManager.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

public class FastRegView extends BaseView {

    private View titleBar;

    private SapiWebView webView;

    public FastRegView(Context context) {
        super(context);
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_AccountPhoneFastReg;
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void initWithData(Object data) {
        // The layout must be inflated into mShowView before any findViewById call, since the
        // lookups that follow read from it.
        mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_account_view"), null);

        titleBar = findViewById(ResourceUtil.getViewId(mContext, "title"));
        titleBar.setVisibility(View.GONE);

        webView = (SapiWebView) findViewById(ResourceUtil.getViewId(mContext, "sapi_webview"));
        WebViewHelper.initWebView(mContext, webView);

        webView.setOnFinishCallback(new OnFinishCallback() {

            @Override
            public void onFinish() {
                // Web history is used up first, so the page's own back steps run before the view
                // manager removes this view.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((DKAccountContainerActivity) mContext).getViewManager().onBack();
                }
            }
        });

        webView.setAuthorizationListener(new AuthorizationListener() {

            @Override
            public void onSuccess() {
                // On success the top stack entry is dropped before onBack, so the back step lands
                // one view lower than usual. With only one view beneath this one, the stack
                // reaches size 1 and the activity finishes, unless the current view handles back
                // itself.
                SdkFacade.getInstance().sendRecommendStatistics("statistics_fast_register_successed", "", "", 1);
                SdkFacade.getInstance().sendRecommendStatistics("statistics_login_successed", "", "", 1);
                ((DKAccountContainerActivity) mContext).getViewManager().removeTopView();
                ((DKAccountContainerActivity) mContext).getViewManager().onBack();
                // The uid comes from the current session; with no session, an empty uid is still
                // reported with 7006.
                if (SapiAccountManager.getInstance().getSession() != null) {
                    BaiduPassManager.getInstance().notifyLoginResult(mContext,
                            SapiAccountManager.getInstance().getSession().uid, 7006);
                } else {
                    BaiduPassManager.getInstance().notifyLoginResult(mContext, "", 7006);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure only records the code and message and leaves the view; no login result
                // is reported.
                SdkFacade.getInstance().sendRecommendStatistics("statistics_fast_register_failed", code + "",
                        msg, 1);
                ((DKAccountContainerActivity) mContext).getViewManager().onBack();
            }
        });
        webView.loadFastReg();
        // Recorded each time the view initialises, once the page load has been started.
        SdkFacade.getInstance().sendRecommendStatistics("statistics_phone_login_successed_uv", "", "", 1);
    }

    @Override
    public void updateWithData(EventType eventType, Object updateData) {
    }

    @Override
    public void onError(EventType eventType, int errorCode) {
    }

}
