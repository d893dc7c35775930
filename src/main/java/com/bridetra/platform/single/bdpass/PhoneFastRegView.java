/*
 * Shows the phone fast-registration web page inside the account container: initWithData inflates
 * the layout, hides the title bar, prepares a SapiWebView through SapiWebViewHelper and loads the
 * registration page. When authorization succeeds it records register and login events, closes this
 * page and shows the welcome notice. A failure, or finishing the web view's first page, steps back
 * in the container's page stack.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

/**
 * 手机快速注册ui
 * 
 */
public class PhoneFastRegView extends BaseView{

	private android.view.View titleView;

	private SapiWebView webView;

	public PhoneFastRegView(Context context) {
		super(context);

	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_AccountPhoneFastReg;
	}

	@Override
	public void initWithData(Object obj) {
		mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_account_view"), null);

		titleView = findViewById(ResourceUtil.getId(mContext, "title"));
		titleView.setVisibility(View.GONE);
		webView = (SapiWebView) findViewById(ResourceUtil.getId(mContext, "sapi_webview"));
		SapiWebViewHelper.setupWebView(mContext, webView);
		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

			@Override
			public void onFinish() {
				// Walks back through the web view's own history first and leaves this page only
				// when no earlier web page remains.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					((DKAccountContainerActivity)mContext).getPageManager().onBack();
				}
			}
		});
		webView.setAuthorizationListener(new AuthorizationListener() {

			@Override
			public void onSuccess() {
				// Both the register and the login event are counted, because a fast registration
				// also leaves the user signed in.
				StatisticsManager
				.getInstance()
				.onEvent("statistics_register_successed",
						"", "", 1);
				StatisticsManager
				.getInstance()
				.onEvent("statistics_login_successed",
						"", "", 1);
				((DKAccountContainerActivity) mContext).getPageManager()
				.removeTopView();
				((DKAccountContainerActivity) mContext).getPageManager()
				.onBack();
				
				// Without a session the welcome notice still goes out, with an empty uid.
				if (SapiAccountManager.getInstance().getSession() != null) {
					BaiduPassManager.getInstance().notifyWelcome(
							 PhoneFastRegView.this.mContext,
							SapiAccountManager.getInstance().getSession().uid,
							7006
							);
				} else {
					BaiduPassManager.getInstance().notifyWelcome(
							 PhoneFastRegView.this.mContext,
						     "",
						     7006
						     );
				}

			}

			// Any failure code simply leaves this page; code and msg are not shown.
			@Override
			public void onFailed(int code, String msg) {
				((DKAccountContainerActivity) mContext).getPageManager()
				.onBack();
			}

		});
		webView.loadFastReg();
		// Counted each time the page is initialized, whatever the web page's outcome.
		StatisticsManager.getInstance().onEvent("statistics_phone_login_successed_uv", "", "", 1);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void updateWithData(EventType modelData, Object obj) {
		
	}

	@Override
	public void onError(EventType modelData, int httpCode) {
		
	}


	
}
