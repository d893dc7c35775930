/*
 * Shows a web page inside a recommendation activity, loading the first non-empty URL found in the
 * launching Intent's extras. initWithData must run first: it inflates the layout, sets up the
 * WebView and two JavaScript interfaces, hands the WebView to the activity and the download
 * helpers, and records the start page's host. Links on that host stay in the WebView, while other
 * http(s) links go to FormatUtil.openUrl. A timer started at each page start shows the
 * network-error layout if loading is still below 60 percent, and cleanViewData detaches the
 * WebView from the shared components.
 */
package com.bridetra.platform.single.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.core.PlatformImpl;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.LoadingDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecommendMainView extends BaseView {

	Logger mLogger = Logger.getLogger(RecommendMainView.class.getSimpleName());
	DKRecommendActivity act;
	WebView mWebView;
	/**
	 * Message code that marks the load-timeout check, sent after the delay started in
	 * onPageStarted.
	 */
	int HANDLER_MESSAGE_H5_LOADING = 1;
	/**
	 * Delay in milliseconds before the load-timeout check runs, 30 seconds.
	 */
	long timeout = 30000;
	TextView tv_h5_title;
	private ImageView iv_h5_return;
	private ImageView iv_h5_close;
	/**
	 * Orientation the activity had when initWithData ran, restored by setOritationByUrl for every
	 * URL outside the portrait prefixes.
	 */
	private int gameOritation;
	/**
	 * Runs the load-timeout check: it hides the loading indicator and, if WebView progress (0 to
	 * 100) is below 60, swaps the WebView for the error layout; e.g. progress 45 after 30 s shows
	 * the error, while 80 leaves the page shown.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_MESSAGE_H5_LOADING) {
				((DKRecommendActivity) mContext).dismissLoading();
				mLogger.debug("onPageStarted handleMessage  +mWebView.getProgress()" + mWebView.getProgress()
						+ "  url:" + msg.obj + "   timetime:" + SystemClock.elapsedRealtime());
				if (mWebView.getProgress() < 60) {
					mWebView.setVisibility(View.GONE);
					mShowView.findViewById(
							ResourceUtil.getViewId(mContext,
									"layout_reh5_net_error")).setVisibility(
							View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Static, so one dialog is shared by all instances and each new constructor replaces it.
	 */
	private static LoadingDialog mLoadingDialog;
	private DKHtmlFiveUtil dkHtmlFiveUtil;
	/**
	 * Host of the start URL chosen in initWithData; while it is null, shouldOverrideUrlLoading
	 * sends every http(s) link out of the WebView.
	 */
	private String mHomeHost;

	/**
	 * The context must be a DKRecommendActivity, because the cast below throws otherwise.
	 */
	public RecommendMainView(Context context) {
		super(context);
		act = (DKRecommendActivity) context;
		mLoadingDialog = new LoadingDialog(act);
		dkHtmlFiveUtil = new DKHtmlFiveUtil(act, mLoadingDialog);

	}

	/**
	 * 根据url跳转地址进行判断 设置横竖屏幕切换
	 */
	final void setOritationByUrl(String url) {
		// A plain prefix match: URLs under the two game paths force portrait, and any other URL
		// restores the saved orientation.
		if (url.startsWith("http://games.example/h5play/") || url.startsWith("http://games.example/h5game")) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			act.setRequestedOrientation(gameOritation);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void initWithData(Object data) {

		// Captured before any page loads, so setOritationByUrl can later restore the starting
		// orientation.
		gameOritation = act.getRequestedOrientation();
		mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil
				.getLayoutId(mContext, "dk_recommend_main_view"), null);
		// When SCREEN_ORIENT is 0, the view width is 85 percent of the display width, made even;
		// e.g. a truncated width of 765 becomes 766.
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			int width = (int) (act.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.85);
			if (width % 2 != 0) {
				width += 1;
			}
			mShowView.setLayoutParams(new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		mWebView = (WebView) findViewById(ResourceUtil.getViewId(mContext,
				"webview"));
		tv_h5_title = (TextView) mShowView.findViewById(ResourceUtil
				.getViewId(mContext, "tv_h5_title"));
		iv_h5_return = (ImageView) mShowView.findViewById(ResourceUtil
				.getViewId(mContext, "iv_h5_return"));
		iv_h5_close = (ImageView) mShowView.findViewById(ResourceUtil
				.getViewId(mContext, "btn_closewindow"));
		iv_h5_return.setOnClickListener(this);
		iv_h5_close.setOnClickListener(this);
		mWebView.setVisibility(View.VISIBLE);
		// Page scripts reach JSBridge under the name given here; the bridge methods feed toasts
		// and real-name results back into this view.
		JSBridge mJsBridge = this.new JSBridge();
		mWebView.addJavascriptInterface(mJsBridge, "BaiDuMobileGameJsBridge");
		mShowView.findViewById(
				ResourceUtil.getViewId(mContext, "layout_reh5_net_error"))
				.setVisibility(View.GONE);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		String userAgent = settings.getUserAgentString();
		// Adds two tokens to the default user agent, so every request from this WebView carries
		// them.
		userAgent = userAgent + " Rong/2.0" + " SDKV/" + "3.1.2";
		settings.setUserAgentString(userAgent);
		settings.setSupportZoom(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();

		// A second object exposed to page scripts; it shares the static loading dialog passed to
		// it in the constructor.
		mWebView.addJavascriptInterface(dkHtmlFiveUtil, "BDMGAndroid");

		// The same WebView is registered in three places; cleanViewData clears all of them.
		act.setWebView(mWebView);
		DownloadManager.getInstance().setWebView(mWebView);
		DownloadController.setWebView(mWebView);

		// data must be an Intent with extras, since getExtras is used without a null check.
		Intent intent = (Intent) data;
		Bundle bundle = intent.getExtras();
		String seckill_url = bundle.getString("seckill_url");
		String su_three_pageurl = bundle.getString("su_three_pageurl");
		String popularize_url = bundle.getString("popularize_url");
		final String parents_guardianship = bundle
				.getString("parents_guardianship");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles longer than 8 characters are cut to the first 8 plus "..."; e.g. a
				// 12-character title shows 8 characters and the dots.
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
				mLogger.debug("shouldOverrideUrlLoading url = " + url);
				setOritationByUrl(url);
				// Only http(s) URLs whose host equals mHomeHost, ignoring case, are loaded in this
				// WebView. Other http(s) URLs open through FormatUtil, and any other scheme is
				// dropped.
				if ((url.startsWith("http://") || url.startsWith("https://"))
						&& mHomeHost != null && mHomeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
					mWebView.loadUrl(url);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					FormatUtil.openUrl(act, url);
				}
				// Returning true in every case stops the WebView from navigating by itself;
				// same-host pages load only through the explicit loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setOritationByUrl(url);
				DownloadManager.getInstance().setJsMode(false);
				// Clears the timeout pending from the previous page, so only the newest page is
				// timed.
				mHandler.removeCallbacksAndMessages(null);
				mLogger.debug("onPageStarted url = " + url + "time:"
						+ SystemClock.elapsedRealtime());
				// The Runnable only sends the message after the delay; the URL rides in msg.obj
				// for the log line in mHandler.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = HANDLER_MESSAGE_H5_LOADING;
						msg.obj = url;
						mHandler.sendMessage(msg);
					}
				}, timeout); // 超时后通知handler检查页面加载进度
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				((DKRecommendActivity) mContext).dismissLoading();
				// An empty or missing title falls back to a string resource, and long titles are
				// cut the same way as in onReceivedTitle.
				String title = view.getTitle();
				if (title != null && !"".equals(title)) {
					if (title.length() > 8) {
						tv_h5_title.setText(title.subSequence(0, 8) + "...");
					} else {
						tv_h5_title.setText(title);
					}
				} else {
					tv_h5_title.setText(ResourceUtil.getStringId(mContext,
							"dk_payment_dialog_title"));
				}
				mLogger.debug("onPageFinished url = " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mLogger.debug("onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
				((DKRecommendActivity) mContext).dismissLoading();
				// Any load error replaces the page with the error layout; webViewGoBack later
				// reverses this.
				mWebView.setVisibility(View.GONE);
				mShowView.findViewById(
						ResourceUtil.getViewId(mContext,
								"layout_reh5_net_error")).setVisibility(
						View.VISIBLE);
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the URL is handed to whatever activity
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(mIntent);

			}
		});

		// Extras are tried in a fixed order (seckill, su_three, popularize, parents), and the
		// first non-empty one wins and sets mHomeHost.
		if (seckill_url != null && !seckill_url.equals("")) {
			mLogger.debug("seckillUrl = " + seckill_url);
			mHomeHost = Uri.parse(seckill_url).getHost();
			mWebView.loadUrl(seckill_url);

		} else if (su_three_pageurl != null && !su_three_pageurl.equals("")) {
			// Only this URL gets extra data: the encrypted customer string is appended directly
			// after the URL, then "&enter2=" and the encrypted check data. If both helpers return
			// "", the URL just ends in "&enter2=".
			String customerData = returnJsonObject();
			String enterdata2 = verifyData();

			mLogger.debug("suThreeUrl = " + su_three_pageurl);
			mHomeHost = Uri.parse(su_three_pageurl).getHost();
			mWebView.loadUrl(su_three_pageurl + customerData + "&enter2="
					+ enterdata2);
			mLogger.debug("suThreeUrl=" + su_three_pageurl + customerData
					+ "&enter2=" + enterdata2);

		} else if (popularize_url != null && !popularize_url.equals("")) {
			mLogger.debug("popularizeurl = " + popularize_url);
			mHomeHost = Uri.parse(popularize_url).getHost();
			mWebView.loadUrl(popularize_url);

		} else if (parents_guardianship != null
				&& !parents_guardianship.equals("")) {
			mLogger.debug("parents_guardianshipUrl = " + parents_guardianship);
			mHomeHost = Uri.parse(parents_guardianship).getHost();
			mWebView.loadUrl(parents_guardianship);

		} else {
			// With no usable URL, the activity shows a toast and finishes, and the early return
			// skips showLoading.
			mLogger.debug("all is null ");
			Toast.makeText(mContext, ResourceUtil.getStringId(mContext,
					"dk_game_data_get_fail"), Toast.LENGTH_SHORT).show();
			((DKRecommendActivity) mContext).finish();
			return;
		}
		((DKRecommendActivity) mContext).showLoading();
	}

	/**
	 * js通信
	 */
	public class JSBridge {

		/**
		 * 只能支持String消息提示
		 */
		@JavascriptInterface
		public void showToast(String msg) {
			// Null or empty messages are ignored.
			if (TextUtils.isEmpty(msg))
				return;
			ToastUtil.showToast(mContext, msg);
		}

		@JavascriptInterface
		public void onRealNameAuthResult(String realName) {
			try {
				// The string must be JSON with a ResultCode field; a parse error or a missing
				// field is caught below, and nothing is stored.
				JSONObject jsonObject = new JSONObject(realName);
				boolean isResult = jsonObject.getString("ResultCode").equals(
						"0");
				// Only ResultCode "0" counts as success; both flags are then saved to preferences.
				if (isResult) {
					UserVerityData userVerityData = new UserVerityData();
					userVerityData.setIsEnterCashier(jsonObject
							.optString("IsEnterCashier"));
					userVerityData.setIsRealNameAuth(jsonObject
							.optString("IsRealNameAuth"));
					PreferenceStore.getInstance(mContext).putBoolean(
							"isEnterCashier",
							userVerityData.getIsEnterCashier());
					PreferenceStore.getInstance(mContext).putBoolean(
							"isRealNameAuth", userVerityData.getIsRealNameAuth());
					// Message 100 asks the view's other handler to step back one page. Bridge
					// calls arrive on a WebView background thread, so the WebView is not touched
					// here.
					handler.sendEmptyMessage(100);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将客户端数据json加密并URL编码后返回
	 */
	private String returnJsonObject() {
		// Returns "" when there is no customer JSON or when encryption or encoding throws.
		String customerEncode = "";
		try {
			JSONObject jsonObject = ParamEncoder.getInstance().getCustomerJson();
			if (null != jsonObject) {
				CipherUtil cipherUtil = CipherUtil.getInstance();
				// init runs before every encrypt call here and in verifyData.
				cipherUtil.init();
				String jsonFormatStr = jsonObject.toString();
				String customerData = cipherUtil.encrypt(jsonFormatStr);
				customerEncode = URLEncoder.encode(customerData, "utf-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return customerEncode;
	}

	/**
	 * 生成enter2参数：加密并URL编码后的校验数据
	 */
	private String verifyData() {
		String enterdata2Encode = "";
		JSONObject jsonObject = new JSONObject();
		String jsonFormatStr = null;
		try {
			// The isSingleVerify preference defaults to 1 and is sent as a string, like every
			// value in this object.
			jsonObject.put(
					"ifnoaccount",
					PreferenceStore.getInstance(mContext).getInt(
							"isSingleVerify", 1)
							+ "");
			jsonObject.put("screen_orientation", isLandscape() + "");
			jsonObject.put("sdkVersion", "3.1.2");
			jsonObject.put("appid", DKSingleSDKSettings.SDK_APPID);
			jsonObject.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			jsonObject.put("udid", DeviceIdUtil.getDeviceId(PlatformImpl
					.getInstance().getAppContext()));
			jsonObject.put("oauthid", PreferenceStore
					.getInstance(mContext).getStringOrDefault("oauthid", ""));
			jsonObject.put("tag", "302");
			jsonFormatStr = jsonObject.toString();
			Log.e("jsonString:", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building the JSON failed, jsonFormatStr stays null and the method returns "".
		if (jsonFormatStr != null) {
			CipherUtil cipherUtil = CipherUtil.getInstance();
			cipherUtil.init();
			String enterdata2 = cipherUtil.encrypt(jsonFormatStr);
			try {
				// URL-encoding keeps the encrypted text safe to append after "&enter2=".
				enterdata2Encode = URLEncoder.encode(enterdata2, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return enterdata2Encode;
	}

	/**
	 * 判断是否是横屏的
	 */
	public String isLandscape() {
		Configuration mConfiguration = mContext.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Only landscape gives "1"; portrait and every other orientation value give "0".
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return "1";
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return "0";
		}
		return "0";
	}


	/**
	 * Navigation events and errors are ignored; this view is driven only by the WebView callbacks
	 * set in initWithData.
	 */
	@Override
	public void updateWithData(EventType eventType, Object data) {

	}

	@Override
	public void onError(EventType eventType, int errorCode) {

	}

	@Override
	protected void setViewType() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Undoes the registrations made in initWithData and turns off JS mode in the download manager.
	 */
	public void cleanViewData() {
		act.setWebView(null);
		DownloadController.releaseWebView((WebView) null);
		DownloadManager.getInstance().setWebView(null);
		DownloadManager.getInstance().setJsMode(false);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps the guard reports as too fast (500 is passed as the window) are dropped before any
		// handling, including super.onClick.
		if (ClickGuard.isFastClick(500)) {
			return;
		}
		// The return button steps back through page history; with no history, it cancels the
		// pending timeout check and finishes the activity.
		if (id == ResourceUtil.getViewId(mContext, "iv_h5_return")) {
			if (mWebView.canGoBack()) {
				webViewGoBack();
			} else {
				if (mHandler != null)
					mHandler.removeMessages(HANDLER_MESSAGE_H5_LOADING);
				act.finish();
			}

		} else if (id == ResourceUtil.getViewId(mContext, "btn_closewindow")) {
			// Close only finishes an activity that is not already finishing, and cancels the
			// timeout check first.
			if (act != null && !act.isFinishing()) {
				if (mHandler != null)
					mHandler.removeMessages(HANDLER_MESSAGE_H5_LOADING);
				act.finish();
			}

		}
		super.onClick(v);
	}

	/**
	 * Going back also hides the error layout, so a page that failed can be left for the previous
	 * one.
	 */
	private void webViewGoBack() {
		mWebView.goBack();
		mWebView.setVisibility(View.VISIBLE);
		mShowView.findViewById(
				ResourceUtil.getViewId(mContext, "layout_reh5_net_error"))
				.setVisibility(View.GONE);
	}

	/**
	 * Always returns true, so the back key is consumed here: it goes back a page or finishes the
	 * activity.
	 */
	@Override
	public boolean onBackwards() {
		mLogger.debug("onBackwards");
		if (mWebView.canGoBack()) {
			webViewGoBack();
		} else {
			act.finish();
		}
		return true;
	}

	/**
	 * Receives message 100 from JSBridge after a successful real-name result and steps back one
	 * page if there is history.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (mWebView.canGoBack()) {
					webViewGoBack();
				}
				break;

			default:
				break;
			}
		}
	};

}
