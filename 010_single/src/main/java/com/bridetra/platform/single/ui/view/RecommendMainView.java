/*
 * Shows a web page inside the recommend activity. It inflates the layout, sets up the WebView and
 * two JavaScript objects, then loads the first non-empty URL among four intent extras, or finishes
 * the activity if all four are empty. The host of that URL is kept in mHomeHost: links on that
 * host stay in the WebView, and other http(s) links open in a browser. Each page start arms a
 * 30-second progress check, and load errors swap the WebView for the network-error layout. The
 * return button, onBackwards and a JavaScript auth callback step back through history and show the
 * WebView again.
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

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.device.DeviceInfo;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.item.CashierAuthInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.BrowserUtil;
import com.bridetra.platform.single.util.ClickFilter;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.ErrorHandler;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.web.WebViewHelper;
import com.bridetra.platform.single.web.WebViewManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecommendMainView extends BaseView {
	Logger mLogger = Logger.getLogger(RecommendMainView.class.getSimpleName());
	/**
	 * Message code that the timeout runnable in onPageStarted sends and mHandler checks.
	 */
	int HANDLER_MESSAGE_H5_LOADING = 1;
	/**
	 * Delay in milliseconds before a started page's progress is checked, so 30 seconds.
	 */
	long timeout = 30000;

	WebView mWebView;
	DKRecommendActivity act;
	TextView tv_h5_title;
	private ImageView iv_h5_return;

	/**
	 * Static, so every instance shares it, and each constructor call replaces it with a dialog
	 * bound to the newest activity.
	 */
	private static LoadingDialog mLoadingDialog;
	private DKHtmlFiveUtil dkHtmlFiveUtil;
	/**
	 * Host of the start URL chosen in initWithData; while it is null, shouldOverrideUrlLoading
	 * treats no link as on-host.
	 */
	private String mHomeHost;


	/**
	 * Handles the timeout message on the thread that built this view; it hides the loading
	 * indicator whatever the progress.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_MESSAGE_H5_LOADING) {
				((DKRecommendActivity) mContext).hideLoading();
				mLogger.debug("onPageStarted handleMessage  +mWebView.getProgress()"
						+ mWebView.getProgress()
						+ "  url:"
						+ msg.obj
						+ "   timetime:"
						+ SystemClock.elapsedRealtime());

				// Progress under 60 after the timeout counts as a failed load. At 45 the error
				// layout replaces the WebView; at 80 the partly loaded page stays visible.
				if (mWebView.getProgress() < 60) {
					mWebView.setVisibility(View.GONE);
					((View)mShowView.findViewById(ResourceUtil.getId(mContext,
							"layout_reh5_net_error"))).setVisibility(View.VISIBLE);
				}
			}
		};
	};
	/**
	 * ctx must be a DKRecommendActivity, since both the cast here and later casts of mContext
	 * depend on it.
	 */
	public RecommendMainView(Context ctx) {
		super(ctx);
		act = (DKRecommendActivity) ctx;
		mLoadingDialog = new LoadingDialog(act);
		dkHtmlFiveUtil = new DKHtmlFiveUtil(act, mLoadingDialog);
	}

	@SuppressLint("NewApi")
	@Override
	public void initWithData(Object data) {
		mShowView = (ViewGroup) View.inflate(
				mContext,
				ResourceUtil
						.getLayoutId(mContext, "dk_recommend_main_view"), null);

		// When SCREEN_ORIENT is 0, the view width is 85% of the display width, rounded up to even.
		// For 1079 px, 1079*0.85 = 917.15, truncated to 917, then bumped to 918.
		if(DKSingleSDKSettings.SCREEN_ORIENT==0){
			int wigth = (int) (act.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.85);
			//宽度取偶数
			if (wigth % 2 != 0) {
				wigth++;
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wigth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mShowView.setLayoutParams(params);
		}

		mWebView = (WebView) findViewById(ResourceUtil
				.getId(mContext, "webview"));
		tv_h5_title = (TextView)mShowView.findViewById(ResourceUtil.getId(mContext, "tv_h5_title") );
		iv_h5_return = (ImageView) mShowView.findViewById(ResourceUtil.getId(mContext, "iv_h5_return") );
		iv_h5_return.setOnClickListener(this);
		mWebView.setVisibility(View.VISIBLE);
		JSBridge jsBridge = new JSBridge();
		// Gives page scripts showToast and onRealNameAuthResult from the inner JSBridge class.
		mWebView.addJavascriptInterface(jsBridge, "BaiDuMobileGameJsBridge");
		// The error layout starts hidden; only the timeout check and onReceivedError show it.
		mShowView.findViewById(
				ResourceUtil.getId(mContext, "layout_reh5_net_error"))
				.setVisibility(View.GONE);

		WebSettings s = mWebView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setDomStorageEnabled(true);
		s.setAppCacheEnabled(true);
		s.setCacheMode(WebSettings.LOAD_DEFAULT);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Appends a token to the default user agent so servers can tell requests from this view
		// apart from others.
		String userAgent = s.getUserAgentString()+" Rong/2.0";
		s.setUserAgentString(userAgent);
		s.setSupportZoom(false);
		s.setPluginState(WebSettings.PluginState.ON);
		s.setLoadWithOverviewMode(true);
		s.setUseWideViewPort(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.addJavascriptInterface(dkHtmlFiveUtil, "BDMGAndroid");

		// Registers the same WebView with the activity, the manager and the helper; cleanViewData
		// clears all three.
		act.setWebView(mWebView);
		WebViewManager.getInstance().setWebView(mWebView);
		WebViewHelper.attach(mWebView);
		
		// 获取传过来的参数
		Bundle bundle = ((Intent) data).getExtras();
		String seckillUrl = bundle.getString("seckill_url");
		String suThreeUrl = bundle.getString("su_three_pageurl");
		String suPopularizeUrl = bundle.getString("popularize_url");
		String suParentsUrl = bundle.getString("parents_guardianship");
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles over 8 characters are cut to 8 plus an ellipsis, so "ABCDEFGHIJ" shows as
				// "ABCDEFGH...".
				if (title.length() > 8) {
					tv_h5_title.setText(title.subSequence(0, 8) + "...");
				} else {
					tv_h5_title.setText(title);
				}
				mLogger.debug("onReceivedTitle");
			};
		});
		mWebView.setWebViewClient(new WebViewClient() {
			// Always returns true, so the WebView never follows a link by itself. An on-host
			// http(s) URL is loaded again through loadUrl, an off-host one goes to BrowserUtil,
			// and any other scheme is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mLogger.debug("shouldOverrideUrlLoading url = " + url);
				if ((url.startsWith("http://") || url.startsWith("https://"))
						&& mHomeHost != null && mHomeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
					mWebView.loadUrl(url);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					BrowserUtil.openUri(act, url);
				}
				return true;
			}
			@Override
			public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Marks the manager inactive while a page loads.
				WebViewManager.getInstance().setActive(false);
				// Clears the check left by the previous page, so only the latest load can trigger
				// the error layout.
				mHandler.removeCallbacksAndMessages(null);
				mLogger.debug("onPageStarted url = " + url +"time:"+ SystemClock.elapsedRealtime());
				// 超时后检查加载进度
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						android.os.Message msg = android.os.Message.obtain();
						msg.what = HANDLER_MESSAGE_H5_LOADING;
						msg.obj = url;
						mHandler.sendMessage(msg);
					}
				}, timeout);
				 
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				((DKRecommendActivity) mContext).hideLoading();
				// An empty or null title falls back to the "dk_payment_dialog_title" string
				// resource; longer titles use the same 8-character cut as onReceivedTitle.
				String title = view.getTitle();
				if (title != null && !"".equals(title)) {
					if(title.length() > 8){
						tv_h5_title.setText(title.subSequence(0, 8)+"...");
					}else{
						tv_h5_title.setText(title);
					}
				} else {
					tv_h5_title.setText(ResourceUtil.getString(
							mContext, "dk_payment_dialog_title"));
				}
				mLogger.debug("onPageFinished url = " + url);
			}
			
			// Any reported load error hides the loading indicator and shows the retry layout at
			// once, without waiting for the timeout.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mLogger.debug("onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
				//如果出现网络错误，加载页出现错误，隐藏加载对话框，显示重新加载界面
				((DKRecommendActivity) mContext).hideLoading();
				mWebView.setVisibility(View.GONE);
				mShowView.findViewById(
						ResourceUtil.getId(mContext,
								"layout_reh5_net_error")).setVisibility(
						View.VISIBLE);
			}
		});
		
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled here; the URL goes to whichever app answers
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
			}
		});
		
		// URLs are tried in a fixed order: seckill, su_three, popularize, then parents. Only the
		// first non-empty one loads and sets mHomeHost.
		if (seckillUrl != null && !seckillUrl.equals("")) {
			mLogger.debug("seckillUrl = " + seckillUrl);
			mHomeHost = Uri.parse(seckillUrl).getHost();
			mWebView.loadUrl(seckillUrl);
		} else if (suThreeUrl != null && !suThreeUrl.equals("")) {
			// The encrypted config is appended with no separator, so suThreeUrl must already end
			// where that value belongs; the device data follows as the enter2 parameter.
			String jsonUrl = returnJsonObject();
			String verify = verifyData();
			mLogger.debug("suThreeUrl = " + suThreeUrl);
			mHomeHost = Uri.parse(suThreeUrl).getHost();
			mWebView.loadUrl(suThreeUrl + jsonUrl + "&enter2=" + verify);
			mLogger.debug("suThreeUrl=" + suThreeUrl + jsonUrl + "&enter2=" + verify);
		} else if (suPopularizeUrl != null && !suPopularizeUrl.equals("")) {
			mLogger.debug("popularizeurl = " + suPopularizeUrl);
			mHomeHost = Uri.parse(suPopularizeUrl).getHost();
			mWebView.loadUrl(suPopularizeUrl);
		} else if(suParentsUrl != null && !suParentsUrl.equals("")){
			mLogger.debug("parents_guardianshipUrl = " + suParentsUrl);
			mHomeHost = Uri.parse(suParentsUrl).getHost();
			mWebView.loadUrl(suParentsUrl);
		}else{
			//到此，说明所有链接都为空
			mLogger.debug("all is null ");
			Toast.makeText(mContext, ResourceUtil.getString(mContext, "dk_game_data_get_fail"), Toast.LENGTH_SHORT).show();
			((DKRecommendActivity)mContext).finish();
			// Returning here skips showLoading, since the activity is already finishing.
			return;
		}
		 ((DKRecommendActivity)mContext).showLoading();
	}

	/**
	 * Encrypts the config JSON and URL-encodes the result. Returns "" when there is no config or
	 * any step throws, so the URL still loads without it.
	 */
	private String returnJsonObject() {
		JSONObject json = null;
		String str = "";
		try {
			json = ConfigManager.getInstance().getConfigJson();
			if (json != null) {
				CipherUtil cipher = null;
				cipher = CipherUtil.getInstance();
				cipher.init();
				str = URLEncoder.encode(cipher.encrypt(json.toString()), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Builds the request data: account flag (default 1), orientation, version, app and channel
	 * ids, device id, oauthid and tag. It then encrypts and URL-encodes that JSON and returns ""
	 * if building or encoding fails.
	 */
	private String verifyData() {
		String str = "";
		JSONObject jsondata = new JSONObject();
		String jsonString = null;
		try {
			jsondata.put("ifnoaccount",
					PreferenceUtil.getInstance(mContext).getInt("isSingleVerify", 1) + "");
			jsondata.put("screen_orientation", isLandscape() + "");
			jsondata.put("sdkVersion", "3.1.0");
			jsondata.put("appid", DKSingleSDKSettings.SDK_APPID);
			jsondata.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			jsondata.put("udid", DeviceUtil.readCuidFile(DeviceInfo.getInstance().getDeviceId()));
			jsondata.put("oauthid",
					PreferenceUtil.getInstance(mContext).getString("oauthid", ""));
			jsondata.put("tag", "302");
			jsonString = jsondata.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// jsonString stays null only if a put threw. In that case nothing is encrypted and "" is
		// returned.
		if (jsonString != null) {
			CipherUtil cipher = null;
			cipher = CipherUtil.getInstance();
			cipher.init();
			String encrypt = cipher.encrypt(jsonString);
			try {
				str = URLEncoder.encode(encrypt, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return str;
	}

	/**
	 * Returns "1" for landscape and "0" for portrait or any other orientation value, as a string
	 * for the JSON field.
	 */
	public String isLandscape() {
		int ori = mContext.getResources().getConfiguration().orientation;  //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
        		return "1";
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
        		return "0";
        }
        return "0";
	}
	
	@Override
	protected void setViewType() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void updateWithData(EventType dataType, Object data) {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// If ClickFilter reports a fast click for the 500 ms window, the click is dropped whole,
		// including super.onClick.
		if (ClickFilter.isFastClick(500L)) {
			return;
		}
		if(id == ResourceUtil.getId(mContext, "iv_h5_return")){
			// With history, goes back and brings the WebView back over the error layout. Without
			// history, the activity closes.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				mWebView.setVisibility(View.VISIBLE);
				mShowView.findViewById(
						ResourceUtil.getId(mContext,
								"layout_reh5_net_error")).setVisibility(
						View.GONE);
			}else{
				act.finish();
			}
		}
		super.onClick(v);
	}
	
	/**
	 * Always returns true, so the back press counts as handled whether it navigates or finishes.
	 */
	public boolean onBackwards() {
		mLogger.debug("onBackwards");
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			mWebView.setVisibility(View.VISIBLE);
			mShowView.findViewById(
					ResourceUtil.getId(mContext,
							"layout_reh5_net_error")).setVisibility(
					View.GONE);
		}else{
			act.finish();
		}
		return true;
	}

	/**
	 * Undoes the three registrations made in initWithData and marks the manager inactive.
	 */
	public void cleanViewData() {
		act.setWebView(null);
		WebViewHelper.detach((WebView)null);
		WebViewManager.getInstance().setWebView((WebView)null);
		WebViewManager.getInstance().setActive(false);
	}

	@Override
	public void onError(EventType type, int reason) {
		
	}
	
	/**
	 * Receives message 100 from onRealNameAuthResult, so the WebView steps back on this handler's
	 * thread and not the script's. Unlike onBackwards, it does nothing when there is no history.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				mLogger.info("xxxxCangoback");
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					mWebView.setVisibility(View.VISIBLE);
					mShowView.findViewById(
							ResourceUtil.getId(mContext,
									"layout_reh5_net_error")).setVisibility(
							View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	
	public class JSBridge {
		
		/**
		 * <pre>
		 * 方法描述:调用本地吐司的JS api
		 * 输入参数:String message
		 * 返回类型:void
		 * </pre>
		 */
		@JavascriptInterface
		public void showToast(String message) {
			// A null or empty message is ignored.
			if (TextUtils.isEmpty(message)) {
				return;
			}
		    ErrorHandler.showToast(mContext, message);
		}
		
		/**
		 *<pre>
		 * 方法描述:与 JS API 对接的实名认证结果回调
		 * 输入参数:String paras
		 * 返回类型:void
		 *</pre>
		 */
		@JavascriptInterface
		public void onRealNameAuthResult(String paras) {
			try {
				// A missing ResultCode or malformed JSON throws, and the catch swallows it. Only
				// ResultCode "0" saves the two flags and triggers the back step.
				JSONObject jsonObject = new JSONObject(paras);
				String resultCode = jsonObject.getString("ResultCode");
				if (resultCode.equals("0")) {
					CashierAuthInfo authInfo = new CashierAuthInfo();
					// 可选字段解析
					authInfo.setIsEnterCashier(jsonObject.optString("IsEnterCashier"));
					authInfo.setIsRealNameAuth(jsonObject.optString("IsRealNameAuth"));
					// 收银台选项
					PreferenceUtil.getInstance(mContext).putString("isEnterCashier",authInfo.getIsEnterCashier());
					// 实名认证状态
					PreferenceUtil.getInstance(mContext).putString("isRealNameAuth",authInfo.getIsRealNameAuth());
					mLogger.info("xxxxChenggonghuidiaoJS");
					handler.sendEmptyMessage(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
}
