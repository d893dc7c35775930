/*
 * Shows a recharge web page in a WebView with a title, back and close buttons, a progress bar and
 * a retry view. While a page loads, the WebView is hidden and the progress bar shown. At 100% the
 * page reappears unless the error flag is set, and a load error records the failing URL for retry.
 * A stack of titles, seeded with one entry, decides whether back navigates inside the page or
 * closes the activity. Closing finishes this activity and launches the one held by the login
 * manager.
 */
package com.bridetra.platform.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.manager.LoginManager;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.PlatformUtils;
import com.bridetra.platform.util.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Stack;

public class ChargeCenterActivity extends DKBaseActivity {

	private ProgressDialog progressDialog;

	private WebView webView;

	private String url;

	DkLog logger = DkLog.getLogger(ChargeCenterActivity.class.getName());

	private ImageView backButton, closeButton;

	private TextView titleText;

	private Button retryButton;

	private View progressBar, errorView;

	/**
	 * Set by onReceivedError and reloaded by the retry button.
	 */
	protected String failedUrl;

	private Handler handler;

	/**
	 * True from a load error until retry; it stops the progress callback from showing the WebView
	 * over the error view.
	 */
	private boolean hasError;

	/**
	 * Titles for in-page navigation: back pops one and shows the new top, and a size of 1 means
	 * only the base page is left.
	 */
	private Stack<String> history;

	/**
	 * Updated on every page start and tested by isWapUrl when back is pressed.
	 */
	private String currentUrl;

	boolean reloadPending = false;

	boolean historyEnabled = true;

	private boolean backPressed = false;
	
	/**
	 * Static, so one value applies to every instance; when true, back always closes the page.
	 */
	public static boolean backDisabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasError = false;
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "dk_user_recharge_web"));

		history = new Stack<String>();
		handler = new Handler();

		backButton = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"chargeback"));
		closeButton = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"rechargeweb_chargeback2game"));
		titleText = (TextView) findViewById(ResourceUtil.getViewId(this,
				"chargetext"));

		webView = (WebView) findViewById(ResourceUtil.getViewId(this,
				"recharge_web"));
		progressBar = findViewById(ResourceUtil.getViewId(this,
				"rechargeweb_progressbar"));

		errorView = findViewById(ResourceUtil.getViewId(this,
				"rechargeweb_neterror_view"));
		errorView.setVisibility(View.GONE);

		retryButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"fastcharge_retrybtn"));

		String encodedUrl = null;
		try {
			encodedUrl = URLEncoder.encode(url, "utf-8");
			encodedUrl = URLEncoder.encode(encodedUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		webView.loadUrl(url);

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				// Hides both views and shows the progress bar; the callbacks below then decide
				// what becomes visible.
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				hasError = false;
				webView.loadUrl(failedUrl);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePage();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backPressed = true;

				// Back stays inside the WebView only when it has history, the current URL has a
				// wap prefix, back is not disabled and more than one title is stacked. Every other
				// case closes the page. For example, with titles [A, B], B is popped and A is
				// shown.
				if (webView.canGoBack()) {
					if (canHandleBack()) {
						if (history.size() > 1) {
							history.pop();
							titleText.setText(history.peek());
							webView.goBack();
						} else {
							closePage();
						}
					} else {
						closePage();
					}
				} else {
					closePage();
				}
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the progress bar hides and the page shows unless an error occurred; below
				// 100 the reverse happens.
				if (newProgress == 100) {
					if (progressBar != null
							&& progressBar.getVisibility() != View.GONE) {
						progressBar.setVisibility(View.GONE);
					}
					if (webView != null
							&& webView.getVisibility() != View.VISIBLE
							&& !hasError) {
						webView.setVisibility(View.VISIBLE);
					}
				} else {
					if (progressBar != null
							&& progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					if (webView != null && webView.getVisibility() != View.GONE) {
						webView.setVisibility(View.GONE);
					}
				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// Recorded for the back check in isWapUrl.
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				ChargeCenterActivity.this.failedUrl = failingUrl;

				// Hiding the view and setting the flag together keep the progress callback from
				// revealing the page over the error view.
				view.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				hasError = true;

				if (progressBar != null
						&& progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// With only the base title stacked, the WebView's own history is cleared, so
				// canGoBack becomes false and back closes the page.
				if (history.size() == 1) {
					webView.clearHistory();
				}

				if (backPressed) {
					backPressed = false;
				}

				super.onPageFinished(view, url);
			}
		});
		// Exposes the bridge object to page scripts under this name; it declares no methods.
		webView.addJavascriptInterface(new JsBridge(),
				"DuoCoolFastChargeJSBridge");

		// Seeds the stack with the base title, which the back handler never pops because it
		// requires more than one entry.
		history.clear();
		history.push("请选择充值方式");
		titleText.setText("请选择充值方式");

	}

	class JsBridge {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true; only back acts, by closing the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closePage();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private boolean canHandleBack() {
		if (isWapUrl() && !backDisabled) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isWapUrl() {
		// currentUrl is set by onPageStarted, so this check relies on a page having started before
		// back is pressed.
		if (currentUrl.startsWith("http://api.m.paycenter.example/wap/")
				|| currentUrl.startsWith("http://itest.paycenter.example/wap/")) {
			return true;
		}
		return false;
	}

	/**
	 * 退出充值中心
	 */
	private void closePage() {
		// Finishes first, then starts the activity held by the login manager, so leaving always
		// returns there.
		this.finish();
		PlatformUtils.launchActivity(this, LoginManager.getInstance()
				.getActivity());
	}

}
