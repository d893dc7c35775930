/*
 * Hosts a web page for the recommend activity inside an inflated layout. initWithData builds the
 * view, sets up the WebView with JavaScript, a script bridge and host-limited navigation,
 * registers the WebView with the activity and WebViewRegistry, then loads one of two URLs taken
 * from the Intent extras. A delayed handler message and the error callback swap the page for a
 * network-error layout, and cleanViewData undoes the registrations. The return icon walks back
 * through the WebView history before finishing the activity.
 */
package com.bridetra.platform.single.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.c.JsonCipher;
import com.bridetra.platform.single.d.ResponseData;
import com.bridetra.platform.single.f.WebViewRegistry;
import com.bridetra.platform.single.h.SessionConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.LoadingDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecommendMainView extends BaseView{
    private DKRecommendActivity act;
	private ImageView iv_h5_return;
	TextView tv_h5_title;
	WebView mWebView;
	/**
	 * Static, so each new instance replaces the one dialog shared across instances; it is also
	 * handed to the DKHtmlFiveUtil bridge.
	 */
	private static LoadingDialog mLoadingDialog;
	
	Logger mLogger = Logger.getLogger(RecommendMainView.class.getSimpleName());
	/**
	 * Message code and delay in milliseconds (30 s) for the page-load timeout check.
	 */
	int HANDLER_MESSAGE_H5_LOADING = 1;
	long timeout = 30000;
	private DKHtmlFiveUtil dkHtmlFiveUtil;
	/**
	 * Host of the start URL; links to other hosts leave the WebView. While it is null, every http
	 * or https link opens externally.
	 */
	private String mHomeHost;
	
	public RecommendMainView(Context context) {
		super(context);
		// The context must be a DKRecommendActivity, otherwise this cast throws
		// ClassCastException.
		this.act = (DKRecommendActivity) context;
		mLoadingDialog = new LoadingDialog(act);
		dkHtmlFiveUtil = new DKHtmlFiveUtil(act, mLoadingDialog);
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs when the timeout fires: it dismisses loading and, if progress is still under
			// 60, treats the page as failed and shows the error layout.
			if (msg.what == HANDLER_MESSAGE_H5_LOADING){
				((DKRecommendActivity) mContext).dismissLoading();
				if (mWebView.getProgress()<60) {
					mWebView.setVisibility(View.GONE);
					mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@SuppressLint("NewApi")
    @Override
    public void initWithData(Object data) {
    	mShowView = (ViewGroup)View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_recommend_main_view"), null);
        if (DKSingleSDKSettings.SCREEN_ORIENT == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // In landscape the width is 85% of the display, rounded up to even: width 1020 gives
            // 867, which becomes 868.
            int temp = (int) (act.getWindowManager().getDefaultDisplay().getWidth() * 0.85);
            if(temp % 2 != 0){
                temp = temp + 1;
            }
            mShowView.setLayoutParams(new RelativeLayout.LayoutParams(temp, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    	mWebView = (WebView) findViewById(ResourceUtil.getId(mContext, "webview"));
    	tv_h5_title = (TextView) mShowView.findViewById(ResourceUtil.getId(mContext, "tv_h5_title"));
    	iv_h5_return = (ImageView) mShowView.findViewById(ResourceUtil.getId(mContext, "iv_h5_return"));
    	iv_h5_return.setOnClickListener(this);
    	mWebView.setVisibility(View.VISIBLE);
    	mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(View.GONE);
    	WebSettings webSettings = mWebView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    	webSettings.setDomStorageEnabled(true);	
    	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    	
    	String ua = webSettings.getUserAgentString() + " Rong/2.0";
    	webSettings.setUserAgentString(ua);
    	
    	webSettings.setSupportZoom(false);
    	webSettings.setPluginState(WebSettings.PluginState.ON);
    	webSettings.setLoadWithOverviewMode(true);
    	
    	// This chrome client is replaced below by one that also sets the title.
    	mWebView.setWebChromeClient(new WebChromeClient());
    	mWebView.setHorizontalScrollBarEnabled(false);
    	mWebView.setVerticalScrollBarEnabled(false);
    	mWebView.requestFocus();
    	// Exposes the DKHtmlFiveUtil instance to page scripts under the name BDMGAndroid.
    	mWebView.addJavascriptInterface(dkHtmlFiveUtil, "BDMGAndroid");
    	act.setWebView(mWebView);
    	WebViewRegistry.getInstance().setWebView(mWebView);
    	
    	Intent intent = (Intent) data;
		// getExtras returns null for an Intent without extras, and the next line would then throw.
		Bundle bundle = intent.getExtras();
		String seckillUrl = bundle.getString("seckill_url");
		String suThreeUrl = bundle.getString("su_three_pageurl");
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tv_h5_title.setText(title);
				mLogger.debug("onReceivedTitle");
			}
		});
    	
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mLogger.debug("shouldOverrideUrlLoading url = "+url);
				// Non-http(s) schemes are swallowed: returning true without loading means they do
				// nothing.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					return true;
				}
				// Links on the home host (compared case-insensitively) load in place; others go to
				// an ACTION_VIEW intent, and a failure to start it only prints the stack trace.
				if (mHomeHost == null || !mHomeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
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
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				WebViewRegistry.getInstance().setActive(false);
				mLogger.debug("onPageStarted url = "+url);
				// Every page start schedules a timeout check, and the check runs whether or not
				// the page has finished by then.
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
				((DKRecommendActivity) mContext).dismissLoading();
				String title = view.getTitle();
				if(title == null){
					title = "";
				}
				tv_h5_title.setText(title);
				
				mLogger.debug("onPageFinished url = "+url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				((DKRecommendActivity) mContext).dismissLoading();
				mWebView.setVisibility(View.GONE);
				mShowView.findViewById(ResourceUtil.getId(mContext, "layout_reh5_net_error")).setVisibility(View.VISIBLE);
				mLogger.debug("onReceivedError");
			}
		});
		
		// seckill_url wins when non-empty; su_three_pageurl gets the encrypted parameter string
		// appended with no separator added. If both are empty nothing loads, but the loading
		// indicator is still shown.
		if(!(seckillUrl == null || seckillUrl.equals(""))){
			mLogger.debug("seckillUrl = " + seckillUrl);
			mHomeHost = Uri.parse(seckillUrl).getHost();
			mWebView.loadUrl(seckillUrl);
		}else if(!(suThreeUrl == null || suThreeUrl.equals(""))){
			String paramJson = returnJsonObject();
			mLogger.debug("suThreeUrl = " + suThreeUrl);
			mHomeHost = Uri.parse(suThreeUrl).getHost();
			mWebView.loadUrl(suThreeUrl + paramJson);
		}
		((DKRecommendActivity) mContext).showLoading();
    }
    
    // Encrypted, URL-encoded session parameters appended to the page URL
    private String returnJsonObject() {
    	// Stays empty when there are no session params or any step throws, so the URL is then
    	// loaded unchanged.
    	String paramStr = "";
    	try {
    		JSONObject jsonObject = SessionConfig.getInstance().getParamsJson();
    		if(jsonObject != null){
    			JsonCipher jsonCipher = JsonCipher.getInstance();
    			jsonCipher.init();
    			String encrypted = jsonCipher.encrypt(jsonObject.toString());
    			paramStr = URLEncoder.encode(encrypted, "utf-8");
    		}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramStr;
	}

	@Override
    public void updateWithData(ResponseData data, Object paramsObj) {
        
    }

    @Override
    protected void setViewType() {
        
    }

    @Override
    protected void setListener() {
        
    }

    @Override
    public void onError(ResponseData response, int errCode) {
        
    }
    
    /**
     * Clears both references to the WebView and marks the registry inactive.
     */
    public void cleanViewData() {
    	act.setWebView(null);
    	WebViewRegistry.getInstance().setWebView((WebView)null);
    	WebViewRegistry.getInstance().setActive(false);
    }
    
    @Override
    public void onClick(View view) {
    	int id = view.getId();
    	// Clicks within 500 ms of the previous one are dropped before any handling, including the
    	// base class's.
    	if(ClickGuard.isFastClick(500)){
    		//快速点击
    		return ;
    	}
    	if (id == ResourceUtil.getId(mContext, "iv_h5_return")){
    		if(mWebView.canGoBack()){
    			mWebView.goBack();
    		}else{
    			act.finish();
    		}
    		
    	}
    	super.onClick(view);
    }

}
