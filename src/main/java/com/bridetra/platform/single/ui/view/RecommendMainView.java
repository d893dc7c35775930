/*
 * Hosts one of several web pages inside a WebView, which acts as the screen's recommendation view.
 * initWithData inflates the layout, configures the WebView and attaches two JavaScript bridges. It
 * picks the start URL from the launching Intent and records that URL's host, so in-page links to
 * other hosts leave the WebView. A delayed handler message swaps in an error layout when a load
 * stalls. The return button, the back key and a successful real-name callback all step back
 * through the WebView history, and the back key and return button close the activity once no
 * history is left.
 */
package com.bridetra.platform.single.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.launch.PlatformApiImpl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecommendMainView extends BaseView {

	Logger mLogger = Logger.getLogger(RecommendMainView.class
			.getSimpleName());
	WebView mWebView;
	private DKRecommendActivity act;
	private DKHtmlFiveUtil dkHtmlFiveUtil;
	/**
	 * Host of the start URL, set just before the first load. Links with the same host
	 * (case-insensitive) stay in this WebView. While it is null, every http(s) link goes to an
	 * external activity.
	 */
	private String mHomeHost;
	private ImageView iv_h5_return;
	TextView tv_h5_title;
	
	
	/**
	 * The context must be a DKRecommendActivity, or the cast throws. The loading dialog is static,
	 * so each new instance replaces the dialog seen by earlier ones.
	 */
	public RecommendMainView(Context context) {
		super(context);
		act = (DKRecommendActivity) context;
		mLoadingDialog = new LoadingDialog(act);
		dkHtmlFiveUtil = new DKHtmlFiveUtil(act, mLoadingDialog);
	}

	private static LoadingDialog mLoadingDialog;
	/**
	 * A page that is still below 60% progress 30000 ms after onPageStarted is treated as failed.
	 */
	int HANDLER_MESSAGE_H5_LOADING = 1;
	long timeout = 30000;
	/**
	 * Runs on the thread that created the view. It hides the spinner and, only when progress is
	 * under 60, hides the WebView and shows the network error layout. At 60 or above the page
	 * stays visible.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_MESSAGE_H5_LOADING) {
				((DKRecommendActivity) mContext).dismissLoading();
				mLogger.debug("onPageStarted handleMessage  +mWebView.getProgress()"
						+ mWebView.getProgress()
						+ "  url:"
						+ msg.obj
						+ "   time"
						+ "time:" + SystemClock.elapsedRealtime());
				if (mWebView.getProgress() < 60) {
					mWebView.setVisibility(View.GONE);
					mShowView.findViewById(
							R.getId(mContext, "layout_reh5_net_error")).setVisibility(
							View.VISIBLE);
				}
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	public void initWithData(Object obj) {
		mShowView = (ViewGroup) View.inflate(mContext,
				R.getLayoutId(mContext, "dk_recommend_main_view"),
				null);
		
		// With orientation setting 0, the view is 85% of the display width, rounded up to an even
		// number. For example, 1070 * 0.85 = 909.5, which truncates to 909, which is odd, so the
		// width becomes 910.
		if(DKSingleSDKSettings.SCREEN_ORIENT == 0){
			int width = (int) (act.getWindowManager().getDefaultDisplay().getWidth()*0.85);
			if (width%2!=0) {
				width++;
			}
			ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			mShowView.setLayoutParams(layoutParams);
		}
		mWebView = (WebView) findViewById(R.getId(mContext, "webview"));
		
		tv_h5_title = (TextView) mShowView.findViewById(R.getId(mContext, "tv_h5_title"));
		iv_h5_return = (ImageView) mShowView.findViewById(R.getId(mContext, "iv_h5_return"));
		iv_h5_return.setOnClickListener(this);
		
		mWebView.setVisibility(View.VISIBLE);
		JSBridge mJsBridge = new JSBridge();
		// Two bridges are exposed to page scripts: the inner JSBridge under this name and
		// dkHtmlFiveUtil under "BDMGAndroid" below.
		mWebView.addJavascriptInterface(mJsBridge, "BaiDuMobileGameJsBridge");
		mShowView.findViewById(R.getId(mContext, "layout_reh5_net_error")).setVisibility(
				View.GONE);
		WebSettings actinevitySettings = mWebView.getSettings();
		actinevitySettings.setJavaScriptEnabled(true);
		actinevitySettings.setJavaScriptCanOpenWindowsAutomatically(true);
		actinevitySettings.setDomStorageEnabled(true);
		actinevitySettings.setAppCacheEnabled(true);
		actinevitySettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		actinevitySettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		actinevitySettings.setUserAgentString(actinevitySettings
				.getUserAgentString() + " Rong/2.0");
		actinevitySettings.setSupportZoom(false);
		actinevitySettings.setPluginState(WebSettings.PluginState.ON);
		actinevitySettings.setLoadWithOverviewMode(true);
		actinevitySettings.setUseWideViewPort(true);

		// 关闭滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.requestFocus();

		mWebView.addJavascriptInterface(dkHtmlFiveUtil, "BDMGAndroid");

		// The activity and the DownloadManager keep this WebView until cleanViewData clears both
		// references.
		act.setWebView(mWebView);
		DownloadManager.getInstance().setWebView(mWebView);

		// The argument must be the launching Intent. A missing extras bundle is treated as empty,
		// which leads to the "all is null" branch.
		Bundle extras = ((Intent)obj).getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		String seckillUrl = extras.getString("seckill_url");
		String suThreeUrl = extras.getString("su_three_pageurl");
		String popularizeUrl = extras.getString("popularize_url");
		String parentsGuardianshipUrl = extras.getString("parents_guardianship");
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles longer than 8 characters are cut to their first 8 plus "...". For
				// example, "ABCDEFGHIJ" shows as "ABCDEFGH...".
				if (title.length()>8) {
					tv_h5_title.setText(title.subSequence(0, 8)+"...");
				}else{
					tv_h5_title.setText(title);
				}
				mLogger.debug("onReceivedTitle");
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			// 点击网页的链接，同一站点的在现用的webview显示，其他站点的交给浏览器；非http(s)链接不打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mLogger.debug("shouldOverrideUrlLoading url = " + url);
				// Returning true for non-http(s) schemes means such links are consumed without
				// opening anything.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					return true;
				}
				String host = Uri.parse(url).getHost();
				if (mHomeHost == null || !mHomeHost.equalsIgnoreCase(host)) {
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				mWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, final String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page start first cancels any pending stall timer, so only the latest
				// page's timer can fire.
				DownloadManager.getInstance().setCallbackToJs(false);
				mHandler.removeCallbacksAndMessages(null);

				mLogger.debug("onPageStarted url = " + url + "time:"
						+ SystemClock.elapsedRealtime());
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = HANDLER_MESSAGE_H5_LOADING;
						msg.obj = url;
						mHandler.sendMessage(msg);
					}
				}, timeout);
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				((DKRecommendActivity) mContext).dismissLoading();
				// If the page has no title, the header falls back to a string resource instead.
				String title = view.getTitle();
				if (title!=null&&!"".equals(title)) {
					if (title.length()>8) {
						tv_h5_title.setText(title.subSequence(0, 8)+"...");
					}else{
						tv_h5_title.setText(title);
					}
				}else{
					tv_h5_title.setText(R.getStringId(mContext, "dk_payment_dialog_title"));
				}
				mLogger.debug("onPageFinished url = " + url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mLogger.debug("onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
				((DKRecommendActivity) mContext).dismissLoading();
				// On any reported load error, the WebView is replaced by the error layout until
				// the user navigates back.
				mWebView.setVisibility(View.GONE);
				mShowView.findViewById(R.getId(mContext, "layout_reh5_net_error"))
						.setVisibility(View.VISIBLE);

			}

		});

		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Download links are not fetched here. The URL is handed to whatever activity
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		// Only the first non-empty URL is used, in this priority: seckill, su_three, popularize,
		// then parents_guardianship. When none is set, a toast is shown and the activity finishes
		// before showLoading is reached.
		if (seckillUrl != null && !seckillUrl.equals("")) {
			mLogger.debug("seckillUrl = " + seckillUrl);
			mHomeHost = Uri.parse(seckillUrl).getHost();
			mWebView.loadUrl(seckillUrl);
		} else if (suThreeUrl != null && !suThreeUrl.equals("")) {
			String jsonString = returnJsonObject();
			String enter2 = verifyData();
			mLogger.debug("suThreeUrl = " + suThreeUrl);
			mHomeHost = Uri.parse(suThreeUrl).getHost();
			// The encrypted session string is appended straight after the URL, so suThreeUrl must
			// already end where a parameter value can follow. If either helper fails it returns
			// "", and the URL still gets "&enter2=".
			mWebView.loadUrl(suThreeUrl + jsonString + "&enter2=" + enter2);
			mLogger.debug("suThreeUrl=" + suThreeUrl + jsonString + "&enter2="
					+ enter2);
		} else if (popularizeUrl != null && !popularizeUrl.equals("")) {
			mLogger.debug("popularizeurl = " + popularizeUrl);
			mHomeHost = Uri.parse(popularizeUrl).getHost();
			mWebView.loadUrl(popularizeUrl);
		}else if (parentsGuardianshipUrl != null && !parentsGuardianshipUrl.equals("")) {
			mLogger.debug("parents_guardianshipUrl = " + parentsGuardianshipUrl);
			mHomeHost = Uri.parse(parentsGuardianshipUrl).getHost();
			mWebView.loadUrl(parentsGuardianshipUrl);
		}else {
			mLogger.debug("all is null ");
			Toast.makeText(mContext, R.getStringId(mContext, "dk_game_data_get_fail"), android.widget.Toast.LENGTH_SHORT).show();
			((DKRecommendActivity) mContext).finish();
			return;
		}
		((DKRecommendActivity) mContext).showLoading();
	}

	/**
	 * Encrypts the session JSON with CipherUtil and URL-encodes it as UTF-8. Returns "" when there
	 * is no session or any step throws.
	 */
	private String returnJsonObject() {
		String result = "";
		try {
			JSONObject jObject = UserSession.getInstance().getSessionJson();
			if (jObject != null) {
				CipherUtil u = CipherUtil.getInstance();
				u.init();
				result = u.encrypt(jObject.toString());
				result = java.net.URLEncoder.encode(result, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a JSON object of account flag, orientation, SDK ids, device udid, oauthid and a fixed
	 * tag, then encrypts it and URL-encodes it. If building the JSON throws, jsonstring stays null
	 * and "" is returned.
	 */
	private String verifyData() {
		String dataMap = "";
		JSONObject jsonObject = new JSONObject();
		String jsonstring = null;
		try {
			// The stored "isSingleVerify" int defaults to 1 when absent and is sent as a string.
			jsonObject.put("ifnoaccount", PrefsStore
					.getInstance(mContext).getInt("isSingleVerify", 1) + "");
			jsonObject.put("screen_orientation", isLandscape() + "");
			jsonObject.put("sdkVersion", "2.1.1");
			jsonObject.put("appid", DKSingleSDKSettings.SDK_APPID);
			jsonObject.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			jsonObject.put("udid", DeviceUtil2.getUdid(PlatformApiImpl.getInstance()
					.getAppContext()));
			jsonObject
					.put("oauthid", PrefsStore.getInstance(mContext).getString("oauthid", ""));

			jsonObject.put("tag", "302");
			jsonstring = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonstring != null) {
			CipherUtil u = CipherUtil.getInstance();
			u.init();
			String jsonStrings = u.encrypt(jsonstring);
			try {
				dataMap = java.net.URLEncoder.encode(jsonStrings, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dataMap;
	}
	// 如果为横屏则返回1，否则返回0
	public String isLandscape() {
		// Only ORIENTATION_LANDSCAPE yields "1". Portrait and any undefined orientation both yield
		// "0".
		int screen = mContext.getResources().getConfiguration().orientation;
		if (screen == Configuration.ORIENTATION_LANDSCAPE) {
			return "1";
		} else if (screen == Configuration.ORIENTATION_PORTRAIT) {
			return "0";
		} else {
			return "0";
		}
	}
	@Override
	public void updateWithData(EventType event, Object obj) {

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
	 * Drops the WebView references held by the activity and DownloadManager and turns JS download
	 * callbacks off.
	 */
	public void cleanViewData() {
		act.setWebView(null);
		DownloadManager.getInstance().setWebView(null);
		DownloadManager.getInstance().setCallbackToJs(false);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Clicks arriving within 500 ms of the previous one are ignored entirely, including the
		// call to super.onClick.
		if (ClickThrottle.isRapidClick(500L)) {
			return;
		}
		if (viewId == R.getId(mContext,"iv_h5_return")) {
			// Going back also hides the error layout, since the earlier page was presumably
			// loaded. With no history left, the activity closes.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				mWebView.setVisibility(View.VISIBLE);
				mShowView.findViewById(R.getId(mContext, "layout_reh5_net_error")).setVisibility(View.GONE);
			}else{
				act.finish();
			}
		}
		
		super.onClick(v);
	}

	/**
	 * Methods callable from page JavaScript through the interface registered in initWithData.
	 */
	public class JSBridge {
		@JavascriptInterface
		public void showToast(String msg) {
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			
			ToastUtil.showToast(mContext, msg);
		}
		
		
		@JavascriptInterface
		public void onRealNameAuthResult(String json){
			try {
				JSONObject jsonObject = new JSONObject(json);
				String isSuccess = jsonObject.getString("ResultCode");
				if (isSuccess.equals("0")) {
					UserVerityData  userData = new UserVerityData();
					userData.setEnterCashier(jsonObject.optString("IsEnterCashier"));
					userData.setRealNameAuth(jsonObject.optString("IsRealNameAuth"));
					PrefsStore.getInstance(mContext).putString("isEnterCashier", userData.getEnterCashier());
					PrefsStore.getInstance(mContext).putString("isRealNameAuth", userData.getRealNameAuth());
					mLogger.info("xxxxChenggonghuidiaoJS");
					// Bridge calls arrive off the thread that created the view, so WebView
					// navigation is deferred to the handler, which runs it on the view's own
					// thread.
					handler.sendEmptyMessage(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} 
		
	}
	
	@Override
	public boolean onBackwards() {
		mLogger.debug("onBackwards");
		
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			mWebView.setVisibility(View.VISIBLE);
			mShowView.findViewById(R.getId(mContext, "layout_reh5_net_error")).setVisibility(View.GONE);
		}else{
			act.finish();
		}
		return true;
	}
	
	/**
	 * Message 100, sent after a successful real-name result, steps back one page when history
	 * allows. Unlike onBackwards, it never finishes the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				mLogger.info("xxxxCangoback");
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					mWebView.setVisibility(View.VISIBLE);
					mShowView.findViewById(R.getId(mContext, "layout_reh5_net_error")).setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};	
	};
	

}
