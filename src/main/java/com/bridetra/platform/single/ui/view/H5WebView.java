/*
 * Shows a WebView that loads the URL passed in the opening Intent, and lets page scripts call into
 * the app through JsBridge and DKHtmlFiveUtil. H5WebViewClient drives navigation: same-host links
 * stay in this WebView, each page start arms a 30-second timeout, and load errors swap the WebView
 * for the error layer. Script callbacks that touch history, and the timeout itself, arrive through
 * Handlers. That way the WebView is changed on the thread that built this view.
 */
package com.bridetra.platform.single.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.LoadingDialog;

import org.json.JSONObject;

/**
 * h5游戏
 */
public class H5WebView extends BaseView {
	DKRecommendActivity activity;
	WebView webView;

	/**
	 * Static, so each new instance replaces the dialog shared with any earlier one; the same
	 * dialog is handed to DKHtmlFiveUtil.
	 */
	private static LoadingDialog loadingHelper;
	
	private DKHtmlFiveUtil htmlFiveUtil;
	/**
	 * Host of the starting URL. H5WebViewClient keeps http and https links with this host inside
	 * the WebView.
	 */
	String homeHost;
	/**
	 * Orientation requested when the page opened. adjustOrientation restores it for URLs that
	 * don't need portrait.
	 */
	private int originalOrientation;

	/**
	 * Page JavaScript calls these methods under the name OneSDKJsBridge, and the WebView runs them
	 * on a background thread. That is why history changes are posted to backHandler.
	 */
	public class JsBridge {

		// 关闭页面H5执行关闭动作
		// Activity finish
		@JavascriptInterface
		public void closeActivity() {
			Log.e("xxxx", "to closeH5AcDialog");
			// Finishes at most once: the field is nulled after finish, so a repeat call finds it
			// null.
			if (activity != null && !(activity.isFinishing())) {
				activity.finish();
				activity = null;
			}
		}
		
		// JS调用原生跳转
		@JavascriptInterface
		public void handleJsAction(String jsActionJson){
			//{"type":"3", "url":"http://www.qq.com"}
			try {
				JSONObject jsActionObject = new JSONObject(jsActionJson);
				int type = jsActionObject.optInt("type");
				String url = jsActionObject.optString("url");
				
				Log.e("xxxx", "js返回："+"type:"+type+"  url:"+url);
				// Type 0 launches one fixed installed app, or shows a toast if it is missing.
				// Types 2 and 3 both hand the url to ACTION_VIEW, and any other type is ignored.
				// Bad JSON or an intent no app can handle is caught and printed.
				switch (type) {
				case 0:
					// 跳转QQ页面
					if (DateUtil.isQQInstalled(mContext)) {
						Intent intent = mContext.getPackageManager()
								.getLaunchIntentForPackage("com.tencent.mobileqq");
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "请安装QQ客户端",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
				case 3:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void openUrl(String url) {
			if (TextUtils.isEmpty(url)) {
				return;
			} else {
				ToastUtil.showToast(mContext, url);
			}
		}

		@JavascriptInterface
		public void saveCashierState(String jsonStr) {
			try {
				JSONObject object_regist = new JSONObject(jsonStr);
				// getString throws when ResultCode is missing, and the catch absorbs that. Only
				// "0" stores the two flags and asks backHandler to step back in the page history.
				String resultCode = object_regist.getString("ResultCode");
				if(resultCode.equals("0")){
					UserVerityData authResult = new UserVerityData();
					authResult.setEnterCashier(object_regist.optString("IsEnterCashier"));
					authResult.setRealNameAuth(object_regist.optString("IsRealNameAuth"));
					
					PreferenceUtil.getInstance(mContext).put("isEnterCashier", authResult.getEnterCashier());
					PreferenceUtil.getInstance(mContext).put("isRealNameAuth", authResult.getRealNameAuth());
					backHandler.sendEmptyMessage(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Logger logger = Logger.getLogger(H5WebView.class.getSimpleName());

	public H5WebView(Context mContext) {
		super(mContext);
		activity = (DKRecommendActivity) mContext;
		loadingHelper = new LoadingDialog(activity);
		htmlFiveUtil=new DKHtmlFiveUtil(activity,loadingHelper);
	}

	/**
	 * A what value of 1 marks the load timeout. The delay is 30 * 1000 = 30000 ms, and
	 * H5WebViewClient.onPageStarted posts it.
	 */
	int timeoutWhat = 1;
	long timeoutMillis = 30 * 1000;
	Handler timeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == timeoutWhat) {
				((DKRecommendActivity) mContext).dismissLoading();
				logger.debug("onPageStarted handleMessage" + " "
						+ " +mWebView.getProgress()"
						+ webView.getProgress() + "  url:" + msg.obj
						+ "   timetime:" + SystemClock.elapsedRealtime());
				// When the timeout fires, a page below 60% progress is treated as failed: the
				// WebView is hidden and the error layer shown. At 60 or more the page stays
				// visible.
				if (webView.getProgress() < 60) {
					webView.setVisibility(View.GONE);
					mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private Handler backHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// Goes back only when there is history, so message 100 on the first page does
				// nothing.
				if(webView.canGoBack()){
					goBack();
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void initWithData(Object initData) {
	    // Captured before any URL changes the orientation, so adjustOrientation can restore it.
	    originalOrientation = activity.getRequestedOrientation();
		mShowView = (ViewGroup) (View.inflate(mContext,
				(ResourceUtil.getLayout(mContext, "dk_newh5_view")),
				null));
		webView = (WebView) mShowView
				.findViewById(ResourceUtil.getId(mContext, "webview"));
		webView.setVisibility(View.VISIBLE);
	        JsBridge jsBridge = new JsBridge();
	        webView.addJavascriptInterface(jsBridge, "OneSDKJsBridge");
		mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(View.GONE);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUserAgentString(webSetting.getUserAgentString()
				+ " Rong/2.0 SDKV/" + "3.2.1");
		 //不允许页面放大缩小
		webSetting.setSupportZoom(false);
		 webSetting.setUseWideViewPort(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.requestFocus();
		
		webView.addJavascriptInterface(htmlFiveUtil, "BDMGAndroid");
		activity .setWebView(webView);
		// initData must be an Intent whose extras hold the start URL under resevedurl_mode; any
		// other object fails the cast.
		Bundle bundle = ((Intent) initData).getExtras();
		String resevedUrl = bundle.getString("resevedurl_mode");

		webView.setWebViewClient(new H5WebViewClient(this));
		// Downloads are not fetched by the WebView; the URL is handed to whatever app handles
		// ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		logger.debug("resevedUrl = " + resevedUrl);
		homeHost = Uri.parse(resevedUrl).getHost();
		webView.loadUrl(resevedUrl);
		((DKRecommendActivity) mContext).showLoading();
	}

	@Override
	public void updateWithData(EventType type, Object object) {

	}

	@Override
	public void onError(EventType errorType, int errorCode) {

	}

	@Override
	protected void setViewType() {
	}

	@Override
	protected void setListener() {

	}

	/**
	 * URLs starting with either of the two fixed prefixes force portrait. Every other URL restores
	 * the orientation saved in initWithData.
	 */
	final void adjustOrientation(String url) {
	    if(url.startsWith("http://g.baidu.com/h5play/") || url.startsWith("http://g.baidu.com/h5game")) {
	        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } else {
	        activity.setRequestedOrientation(originalOrientation);
	    }
	}

	/**
	 * Also clears the error state, so stepping back from a failed page shows the WebView again.
	 */
	private void goBack() {
		webView.goBack();
		webView.setVisibility(View.VISIBLE);
		mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(View.GONE);
	}
}
