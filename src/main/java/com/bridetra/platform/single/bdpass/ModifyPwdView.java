/*
 * Shows the password change web page as a stacked account view, keeping the shared title bar with
 * its back button wired to the view manager. The page needs the session's bduss; when it is
 * present the page loads and callbacks handle the outcome. A successful change logs the account
 * out and puts the login view in this view's place. The page's back and finish callbacks each step
 * back and report 7005 to BaiduPassManager.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.ChangePwdCallback;
import com.baidu.sapi2.SapiWebView.OnBackCallback;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

public class ModifyPwdView extends BaseView {

    private View titleBar;
    private TextView titleText;
    private ImageButton backButton;
    private SapiWebView webView;

    public ModifyPwdView(Context context) {
        super(context);
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_AccountModifyPwd;
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void initWithData(Object data) {
        mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_account_view"), null);

        titleBar = findViewById(ResourceUtil.getViewId(mContext, "title"));
        titleText = (TextView) titleBar.findViewById(ResourceUtil.getViewId(mContext, "dk_titlebar_text"));
        // The title text comes from a string resource id, so the shared title bar carries this
        // view's own heading.
        titleText.setText(ResourceUtil.getStringId(mContext, "dk_bd_modify_pwd"));
        backButton = (ImageButton) titleBar.findViewById(ResourceUtil.getViewId(mContext, "bd_login_account_back"));
        // Clicks reach onClick below, which matches the button by its resource id.
        backButton.setOnClickListener(this);

        // The page cannot load without a bduss, so the view leaves and reports 7004 before any web
        // view setup. The leave is posted, so it runs once the view is on the stack.
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        if (TextUtils.isEmpty(bduss)) {
            Toast.makeText(mContext, "参数错误！", Toast.LENGTH_SHORT).show();
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    ((DKAccountContainerActivity) mContext).getViewManager().onBack();
                }
            });
            BaiduPassManager.getInstance().notifyLoginResult(mContext, "", 7004);
            return;
        }

        webView = (SapiWebView) findViewById(ResourceUtil.getViewId(mContext, "sapi_webview"));
        WebViewHelper.initWebView(mContext, webView);
        webView.loadModifyPwd(bduss);
        webView.setChangePwdCallback(new ChangePwdCallback() {

            @Override
            public void onSuccess() {
                Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "dk_modify_pwd_success"),
                        Toast.LENGTH_SHORT).show();

                // Logging out ends the session whose bduss opened this page, so the login view
                // shown next starts without a signed-in account. Removing the top entry first
                // makes the login view take this view's place rather than sit above it.
                SapiAccountManager.getInstance().logout();
                ((DKAccountContainerActivity) mContext).getViewManager().removeTopView();
                ((DKAccountContainerActivity) mContext).getViewManager().showView(ViewType.VT_Accountlogin, null);
            }
        });

        webView.setOnBackCallback(new OnBackCallback() {

            @Override
            public void onBack() {
                // Web history is used up first. 7005 is reported after either path, so it is also
                // sent when only the page stepped back.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((DKAccountContainerActivity) mContext).getViewManager().onBack();
                }

                BaiduPassManager.getInstance().notifyLoginResult(mContext, "", 7005);
            }
        });

        webView.setOnFinishCallback(new OnFinishCallback() {

            @Override
            public void onFinish() {
                // Same handling as the back callback: one web step or one view step, then a 7005
                // report.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((DKAccountContainerActivity) mContext).getViewManager().onBack();
                }

                BaiduPassManager.getInstance().notifyLoginResult(mContext, "", 7005);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The id is looked up by name on every click and compared with the clicked view's id.
        if (v.getId() == ResourceUtil.getViewId(mContext, "bd_login_account_back")) { // 返回按钮
            ((DKAccountContainerActivity) mContext).getViewManager().onBack();
        }
    }

    @Override
    public void updateWithData(EventType eventType, Object updateData) {
    }

    @Override
    public void onError(EventType eventType, int errorCode) {
    }

}
