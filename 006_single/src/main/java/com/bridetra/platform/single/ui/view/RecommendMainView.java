/*
 * Shows a web page inside a PageView hosted by DKRecommendActivity, after the constructor and then
 * initWithData have run. initWithData inflates the layout, configures the WebView, registers a
 * JavaScript bridge, and loads the first non-empty URL among four Intent extras. The host of that
 * URL becomes mHomeHost, which decides whether later link clicks stay in the WebView or open
 * outside it. Each page start arms a 30-second check on mHandler that swaps in an error layout if
 * loading has stalled. cleanViewData detaches the WebView from the activity and from
 * DownloadBridge.
 */
package com.bridetra.platform.single.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.crypto.CryptoUtil;
import com.bridetra.platform.single.download.DownloadBridge;
import com.bridetra.platform.single.model.BaseModel;
import com.bridetra.platform.single.session.SessionManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.ClickUtil;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.DKLogger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.view.PageView;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecommendMainView extends PageView {
	DKLogger mLogger = DKLogger
			.getLogger(RecommendMainView.class.getSimpleName());
	WebView mWebView;
	int HANDLER_MESSAGE_H5_LOADING = 1;
	/**
	 * Delay in milliseconds between a page starting and the stall check running in mHandler.
	 */
	long timeout = 30000;
	TextView tv_h5_title;
	private ImageView iv_h5_return;
	private DKRecommendActivity act;
	/**
	 * Static, so it is shared by every instance, and each constructor call replaces it with a
	 * dialog bound to the newest activity.
	 */
	private static LoadingDialog mLoadingDialog;
	private DKHtmlFiveUtil dkHtmlFiveUtil;
	/**
	 * Stays null until initWithData picks a start URL; while it is null every http(s) link opens
	 * outside the WebView.
	 */
	private String mHomeHost;

	/**
	 * The context must be a DKRecommendActivity, or the cast throws; the dialog and the JavaScript
	 * helper are bound to it before initWithData runs.
	 */
	public RecommendMainView(Context context) {
		super(context);
		act = (DKRecommendActivity) context;
		mLoadingDialog = new LoadingDialog(act);
		dkHtmlFiveUtil = new DKHtmlFiveUtil(act, mLoadingDialog);
	}

	@SuppressLint("NewApi")
	@Override
	public void initWithData(Object data) {
		mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext,
				"dk_recommend_main_view"), null);

		// Only when SCREEN_ORIENT is 0, the view is sized to 85% of the display width and rounded
		// up to an even number, e.g. 1366 * 0.85 = 1161.1, truncated to 1161, then raised to 1162.
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			int width = (int) (act.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.85);
			if (width % 2 != 0) {
				width += 1;
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mShowView.setLayoutParams(lp);
		}

		mWebView = (WebView) findViewById(ResourceUtil.getId(mContext, "webview"));
		tv_h5_title = (TextView) mShowView.findViewById(ResourceUtil.getId(mContext,
				"tv_h5_title"));
		iv_h5_return = (ImageView) mShowView.findViewById(ResourceUtil.getId(mContext,
				"iv_h5_return"));
		iv_h5_return.setOnClickListener(this);
		mWebView.setVisibility(View.VISIBLE);
		mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error"))
				.setVisibility(View.GONE);

		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDomStorageEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Keeps the platform user agent and appends a fixed token, so pages can tell they run
		// inside this view.
		String username = ws.getUserAgentString();
		username += " Rong/2.0";
		ws.setUserAgentString(username);
		ws.setSupportZoom(false);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		// Page scripts reach dkHtmlFiveUtil under the name BDMGAndroid.
		mWebView.addJavascriptInterface(dkHtmlFiveUtil, "BDMGAndroid");
		// The activity and DownloadBridge keep this WebView until cleanViewData clears them.
		act.setWebView(mWebView);
		//更新WebView
		DownloadBridge.getInstance().setWebView(mWebView);

		// Expects the Intent that started the activity, carrying its extras.
		Intent intent = (Intent) data;
		Bundle bundle = intent.getExtras();
		String seckillUrl = bundle.getString("seckill_url");
		String suThreeUrl = bundle
				.getString("su_three_pageurl");
		String popularizeUrl = bundle
				.getString("popularize_url");
		String parents_guardianshipUrl = bundle
				.getString("parents_guardianship");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles longer than 8 characters are cut, e.g. "Weekly Flash Sale" shows as
				// "Weekly F...".
				if (title.length() > 8) {
					tv_h5_title.setText(title.subSequence(0, 8) + "...");
				} else {
					tv_h5_title.setText(title);
				}
				mLogger.debug("onReceivedTitle");
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				mLogger
						.debug("shouldOverrideUrlLoading url = "
								+ url);
				// Schemes other than http and https are consumed, and nothing is loaded for them.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					return true;
				}
				String host = Uri.parse(url).getHost();
				// Host matching ignores case, and any other host is handed to an ACTION_VIEW
				// activity; a failure there is only logged.
				if (mHomeHost == null || !mHomeHost.equalsIgnoreCase(host)) {
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// Same-host links load here, so the user stays in the view.
				mWebView.loadUrl(url);
				// true表示此事件在此处被处理，不需要再广播
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DownloadBridge.getInstance().setPageReady(false);
				mLogger
						.debug("onPageStarted url = "
								+ url);
				// Every page start, redirects included, schedules one more delayed check; none of
				// them is removed, so each one fires after timeout.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = HANDLER_MESSAGE_H5_LOADING;
						mHandler.sendMessage(msg);
					}
				}, timeout);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 关闭进度条
				((DKRecommendActivity) mContext).hideLoading();
				String title = view.getTitle();
				// An empty or missing title falls back to the string resource
				// dk_payment_dialog_title.
				if (title == null || "".equals(title)) {
					tv_h5_title.setText(ResourceUtil
							.getString(mContext, "dk_payment_dialog_title"));
				} else {
					if (title.length() > 8) {
						tv_h5_title.setText(title.subSequence(0, 8) + "...");
					} else {
						tv_h5_title.setText(title);
					}
				}
				mLogger.debug("onPageFinished url = " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 关闭进度条
				((DKRecommendActivity) mContext).hideLoading();
				// Replaces the page with the network-error layout, which initWithData hid at the
				// start.
				mWebView.setVisibility(View.GONE);
				mShowView.findViewById(
						ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(
						View.VISIBLE);
				mLogger.debug("onReceivedError");
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the URL goes to whichever activity
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});

		// Priority order is seckill, su_three, popularize, then parents_guardianship, and only the
		// first non-empty one is loaded.
		if (seckillUrl != null && !seckillUrl.equals("")) {
			mLogger.debug("seckillUrl = " + seckillUrl);
			mHomeHost = Uri.parse(seckillUrl).getHost();
			mWebView.loadUrl(seckillUrl);
		} else if (suThreeUrl != null && !suThreeUrl.equals("")) {
			// The encoded session parameters are appended straight onto suThreeUrl, so that URL
			// must already end where the value belongs; an empty result loads the URL unchanged.
			String encodevalue = returnJsonObject();
			mLogger.debug("suThreeUrl = " + suThreeUrl);
			mHomeHost = Uri.parse(suThreeUrl).getHost();
			mWebView.loadUrl(suThreeUrl + encodevalue);
		} else if (popularizeUrl != null && !popularizeUrl.equals("")) {
			mLogger.debug("popularizeurl = " + popularizeUrl);
			mHomeHost = Uri.parse(popularizeUrl).getHost();
			mWebView.loadUrl(popularizeUrl);
		} else if (parents_guardianshipUrl != null
				&& !parents_guardianshipUrl.equals("")) {
			mLogger.debug("parents_guardianshipUrl = "
					+ parents_guardianshipUrl);
			mHomeHost = Uri.parse(parents_guardianshipUrl).getHost();
			mWebView.loadUrl(parents_guardianshipUrl);
		} else {
			mLogger.debug("all is null ");
			Toast.makeText(mContext, ResourceUtil.getString(mContext,
					"dk_game_data_get_fail"), Toast.LENGTH_SHORT).show();
			((DKRecommendActivity) mContext).finish();
			return;
		}
		// 显示进度条
		((DKRecommendActivity) mContext).showLoading();
	}

	/**
	 * Created as a field initializer, so it already exists when onPageStarted posts to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_MESSAGE_H5_LOADING) {
				// 关闭等待进度条
				((DKRecommendActivity) mContext).hideLoading();
				// Below 60% progress at check time counts as a stalled load; at 60% or more the
				// page stays visible and only the loading indicator is hidden.
				if (mWebView.getProgress() < 60) {
					mWebView.setVisibility(View.GONE);
					mShowView.findViewById(
							ResourceUtil.getId(mContext, "layout_reh5_net_error"))
							.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	/**
	 * Encrypts the session request parameters as JSON and URL-encodes the result in UTF-8; it
	 * returns "" when the parameters are null or any step throws.
	 */
	private String returnJsonObject() {
		String value = "";
		try {
			JSONObject jsonObject = SessionManager.getInstance()
					.getRequestParams();
			if (jsonObject != null) {
				CryptoUtil crypt = CryptoUtil.getInstance();
				crypt.init();
				String json = crypt.encrypt(jsonObject.toString());
				value = URLEncoder.encode(json, "utf-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void updateWithData(BaseModel modelData,
			Object appendData) {

	}

	@Override
	public void onError(BaseModel modelData,
			int errorCode) {

	}

	@Override
	protected void setViewType() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Clears the WebView references handed out in initWithData and marks the page as not ready in
	 * DownloadBridge.
	 */
	public void cleanViewData() {
		act.setWebView(null);
		DownloadBridge.getInstance().setWebView(
				(WebView) null);
		DownloadBridge.getInstance().setPageReady(false);
	}

	@Override
	public void onClick(View arg0) {
		int ids = arg0.getId();

		// A click within 500 ms of a previous one, as judged by ClickUtil, returns early, which
		// also skips super.onClick.
		boolean toFast = ClickUtil.isFastClick(500);

		if (toFast) {
			return;
		}

		// The return button walks back through the WebView history and closes the activity only
		// when there is none left.
		if (ids == ResourceUtil.getId(mContext, "iv_h5_return")) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				act.finish();
			}
		}
		super.onClick(arg0);
	}

}
