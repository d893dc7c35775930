/*
 * Shows the Weibo sign-in page in a dialog WebView, watches for navigation to the configured
 * redirect address and reads the outcome from that URL's parameters. On success the token is saved
 * when valid and sent to RequestExecutor as a third-party login. When that login succeeds, the
 * dialog closes, every stacked activity is finished, and the session service and a welcome toast
 * start. A denial, an auth error or backing out of the first page only clears the remembered-login
 * preference. A LoadingDialog covers page loads, and the redirectHandled flag links onPageStarted
 * to onPageFinished.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.service.SessionService;
import com.bridetra.platform.single.view.ActivityStack;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ThirdPartyStore;
import com.bridetra.platform.view.common.ToastHelper;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;
import com.weibo.sdk.android.util.UrlParser;

public class AuthDialog extends Dialog {

	static FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * 皮肤主题
	 */
	private static int dialogTheme = 16973841;

	/**
	 * webView
	 */
	private WebView webView;

	/**
	 * 链接地址
	 */
	private String url;

	/**
	 * 授权登陆监听器
	 */
	private AuthListener listener;

	private RelativeLayout rootLayout;
	private RelativeLayout webContainer;

	/**
	 * Assigned in onCreate; closeAndDestroy and the loading dialog's cancel listener both call
	 * cancel on it, so they assume onCreate has already run.
	 */
	protected RequestExecutor loginController;

	/**
	 * Holds the last token parsed from a redirect, whether or not it passed isValid.
	 */
	private AccessToken token;

	private LoadingDialog loadingDialog;
	private Activity activity;

	/**
	 * The context must be an Activity: it is cast here and later passed to SessionService, so any
	 * other Context throws ClassCastException.
	 */
	public AuthDialog(Context context, String url, AuthListener listener) {
		super(context, dialogTheme);
		activity = (Activity) context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		loginController = RequestExecutor.getInstance();
		// Android requires window features to be requested before any content is added, so this
		// must stay ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

		rootLayout = new RelativeLayout(getContext());
		setUpWebView();
		addContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Cancels any login request, hides the loading dialog and releases the WebView; exceptions
	 * from these steps are swallowed so that dismiss still runs.
	 */
	protected void closeAndDestroy() {
		try {
			loginController.cancel();
			hideLoadingDialog();
			if (webView != null) {
				webView.stopLoading();
				webView.destroy();
			}
		} catch (Exception e) {
		}

		dismiss();
	}

	/**
	 * Builds rootLayout holding webContainer holding the WebView; the page starts loading here,
	 * and the WebView stays invisible until a load finishes.
	 */
	private void setUpWebView() {
		webContainer = new RelativeLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(url);
		webView.setLayoutParams(fullLayoutParams);
		webView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		webContainer.addView(webView, params2);
		webContainer.setGravity(Gravity.CENTER);
		DkPlatformSettings settings = DkPlatform.getInstance()
				.getGameSettings();

		// Margins are raw pixels: landscape leaves 100 at the sides and 22 at top and bottom,
		// portrait leaves 22 at the sides and 50 at top and bottom.
		if (settings.getOrient() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
			params.leftMargin = 100;
			params.topMargin = 22;
			params.rightMargin = 100;
			params.bottomMargin = 22;
		} else {
			params.leftMargin = 22;
			params.topMargin = 50;
			params.rightMargin = 22;
			params.bottomMargin = 50;
		}
		rootLayout.addView(webContainer, params);//webview
	}

	private class AuthWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// sms: links open the messaging app instead of loading; for sms:12345 the address
			// extra is 12345. Other URLs get the default handling.
			if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				getContext().startActivity(sendIntent);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any page load error is passed to the listener as a WebViewError and ends the dialog.
			listener.onError(new WebViewError(description, errorCode, failingUrl));
			AuthDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reaching the redirect address ends the auth flow: the URL is parsed instead of
			// loaded, and no loading dialog is started for it.
			if (url.startsWith(WeiboConfig.redirectUrl)) {

				redirectHandled = true;

				handleRedirect(view, url);
				view.stopLoading();

				return;
			}
			super.onPageStarted(view, url, favicon);
			showLoading(getContext().getResources().getString(
					ResourceUtil.getStringId(getContext(),
							"dk_xinlang_weibo_progress_info")));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After a redirect, the flag makes this callback skip hiding the loading dialog once,
			// so a loading dialog already showing stays up until the login callback hides it.
			if (redirectHandled) {
				redirectHandled = false;
			} else {
				hideLoadingDialog();
			}
			// Runs after every finished load, including the stopped redirect, so the first
			// finished page reveals the WebView.
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel(); // Refuse pages with invalid SSL certificates
		}

	}

	private boolean redirectHandled = false;

	/**
	 * No error and no error_code means success, and error equal to access_denied means the user
	 * declined. Any other case is an auth error whose code is error_code, or 0 when that is
	 * absent. A non-numeric error_code makes parseInt throw NumberFormatException.
	 */
	private void handleRedirect(WebView view, String url) {

		Bundle values = UrlParser.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");

		if (error == null && error_code == null) {
			onAuthSuccess(values);
		} else if ("access_denied".equals(error)) {
			onAccessDenied();
		} else {
			if (error_code == null) {
				onAuthError(new WeiboException(error, 0));
			} else {
				onAuthError(new WeiboException(error, Integer
						.parseInt(error_code)));
			}
		}

	}

	/**
	 * Does nothing while a loading dialog is already showing, so back-to-back page starts reuse
	 * it. Any key event on it closes and destroys the whole auth dialog, while cancelling it only
	 * cancels the login request.
	 */
	protected void showLoading(String message) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}

		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				closeAndDestroy();
				return false;
			}
		});
		loadingDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				loginController.cancel();
			}
		});
		loadingDialog.showMessage(message);
	}

	protected void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void submitLogin(String uid, String token, int type) { // type 3 微博

		// On success, progress code 1021 is reported, the dialog closes, all activities in
		// ActivityStack are finished, and then the welcome runs. On failure only the loading
		// dialog is hidden and the auth dialog stays open.
		loginController.loginThirdParty(uid, token, type, new RegisterCallback() {

			@Override
			public void onSuccess(int type, Object obj) {
				DkProCallbackListener.onLoginProcess(1021);
				hideLoadingDialog();
				AuthDialog.this.dismiss();
				
				ActivityStack.getInstance().finishAll();
				
				showWelcome();
			}

			@Override
			public void onFailure(int errorcode, int sType, String msg) {
				hideLoadingDialog();
			}

		});

	}

	/**
	 * Token and uid are saved only when the AccessToken is valid, but the login is submitted
	 * either way with the raw token string.
	 */
	private void onAuthSuccess(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		AuthDialog.this.token = new AccessToken(token, expires_in);
		if (AuthDialog.this.token.isValid()) {
			ThirdPartyStore.saveToken(getContext(), AuthDialog.this.token);
			ThirdPartyStore.saveUid(getContext(), uid);
		}
		submitLogin(uid, token, 3);
	}

	private void onAccessDenied() {
		clearRememberLoginState();
	}

	/**
	 * Neither the message nor the code of the exception is used; like a denial, this only clears
	 * the remembered-login flag.
	 */
	private void onAuthError(WeiboException e) {
		clearRememberLoginState();
	}

	private void clearRememberLoginState() {
		PrefsManager.getInstance(getContext()).putBoolean(
				"dk_remember_login_state", false);
	}

	public void onBackPressed() {
		// Back walks the WebView history first; only on the first page does it count as a denial
		// and close the dialog.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			onAccessDenied();
			dismiss();
		}
	}
	
	private void showWelcome() {
	    SessionService.getInstance().startService(activity);
		// ToastHelper receives the user name followed by " , " and the welcome-back string
		// resource.
		ToastHelper.showToast(getContext(), AccountManager.getInstance().getUserName() + " , ", getContext()
                .getString(ResourceUtil.getStringId(getContext(), "dk_user_welcome_back_info")));
	}
}
