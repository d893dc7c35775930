/*
 * Shows a web page in a WebView whose URL is built from the session id and game settings, with a
 * loading panel, a title bar with a close button, and a retry panel when offline. onCreate builds
 * the URL, then initViews finds the views, registers the activity with ActivityStack, and either
 * shows the retry panel or loads the page. The WebViewClient hands tel:, mailto: and .apk links to
 * other apps and keeps other links in this WebView. For ordinary pages onPageFinished hides the
 * loading panel, but for pages carrying the sdks?id= marker only the bridge's loadingEnd does.
 */
package com.bridetra.platform.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.i.NetworkProxyHelper;
import com.bridetra.platform.single.view.ActivityStack;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PlatformUtils;
import com.bridetra.platform.util.ResourceUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class DKPrefectureActivity extends
        DKBaseActivity {

    private LinearLayout progressLayout;
    private FrameLayout contentLayout;
	private TextView titleText;
	private ImageView closeButton;

	private WebView webView;
	private LinearLayout errorLayout;
	/**
	 * Used to post bridge callbacks to the main thread, since WebView calls JavaScript interface
	 * methods on its own background thread.
	 */
	private Handler uiHandler;
	/**
	 * Built once in onCreate; onPageStarted compares each started URL with it by exact string
	 * equality to choose the title.
	 */
	private String prefectureUrl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "dk_user_prefecture_web"));
        // Must run before initViews, because on a connected device initViews loads this URL at
        // once.
        prefectureUrl = buildPrefectureUrl();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the platform's application context only when it is missing, so an existing one is
        // never replaced.
        if(DkPlatform.getInstance().getApplicationContext() == null)
        {
        	DkPlatform.getInstance().setApplicationContext(this.getApplicationContext());
        }
    	
    
    }
    
    private void initViews()
    {
        uiHandler = new Handler();
        // Runs again on every retry, since the retry button calls initViews; onDestroy removes the
        // activity through finishActivity.
        ActivityStack.getInstance().pushActivity(this);
        progressLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,"dk_layout_progress_prefecture"));
        contentLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(this,"bookstore_contentview"));
        // Must follow the two lookups above, because showLoading changes both layouts; the panel
        // stays up until showContent runs.
        showLoading();
        titleText = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_title"));
        
        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(this, "dk_payment_iv_close"));
        
        webView = (WebView) findViewById(ResourceUtil.getViewId(this, "dk_web_view_prefecture"));
        errorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_net_error"));
        webView.getSettings().setJavaScriptEnabled(true);
        closeButton.setOnClickListener(finishClickListener);
        titleText.setText(String.format(getString(ResourceUtil.getStringId(this, "dk_prefecture_game_title")), PlatformUtils.getAppName(this))) ;
        if(!NetworkProxyHelper.isNetworkConnected())
        {
        	showNetError();
        }else{
        	loadPrefectureUrl();
        }
    }
    
	private void loadPrefectureUrl()
    {
    	webView.loadUrl(prefectureUrl);
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        FastChargeJSBridge fastChargeJSBridge = new FastChargeJSBridge();
        // Page scripts reach the bridge under this name; the page's call to loadingEnd is what
        // hides the loading panel for marked pages.
        webView.addJavascriptInterface(fastChargeJSBridge, "DkPrefectureFastChargeJSBridge");
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
			@Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			    handler.cancel();	// 证书有误时中止加载
            }

            //拦截链接：拨打电话、发送邮件、下载apk交给系统处理，其余在本页加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String path = "";
                try {
                    path = new URL(url).getPath();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (url.startsWith("mailto:") || url.startsWith("tel:") || path.endsWith(".apk")) {
                    if (url.startsWith("tel:")) {
                        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(it);
                    } else if (url.startsWith("mailto:")) {
                        String mailUrl = url;
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(mailUrl));
                        startActivity(Intent.createChooser(intent, ""));
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                } else {
                    view.loadUrl(url);
                }
                // Always true, so WebView never navigates on its own; ordinary links are loaded
                // again through view.loadUrl above.
                return true;
            }

            //WebView开始加载页面时的回调
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
				showLoading();
				// Exact match only, so a redirect or an extra parameter makes the URL differ and
				// selects the other title.
				if (prefectureUrl.equals(url)) {
					titleText.setText(String.format(
							getString(ResourceUtil.getStringId(
									DKPrefectureActivity.this,
									"dk_prefecture_game_title")),
							PlatformUtils.getAppName(DKPrefectureActivity.this)));
				} else {
					// Uses the setText overload that takes a string resource id.
					titleText
							.setText(ResourceUtil
									.getStringId(DKPrefectureActivity.this,
											"dk_prefecture_other_title"));
				}
                
            }

            //WebView 加载出错时调用该方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            //WebView 当每一个页面加载完时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marked pages keep their content hidden here; FastChargeJSBridge.loadingEnd shows
                // it once the page signals it is ready.
                if(!isPrefectureUrl(url))
                {
                	showContent();
                }
            }
        });
    }
    
    /**
     * 显示网络错误页,点击可以重新加载网页
     */
    private void showNetError() {
        // Retry reruns all of initViews, which checks connectivity again and either shows this
        // panel or loads the page.
        Button btn_retry= (Button) findViewById(ResourceUtil.getViewId(this,"dk_btn_prefecture_retry"));
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViews();
            }
        });
    }
	
	
	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    
	/**
	 * Values are appended exactly as returned, without encoding. The fragment #sdks?id=<appid> is
	 * the marker isPrefectureUrl looks for, so without it onPageFinished would show content before
	 * the page calls loadingEnd.
	 */
	private String buildPrefectureUrl() {
    	StringBuilder urlTemp = new StringBuilder("https://api.m.gameplatform.example/agame/?fr=gameplatform_wapgame_sdk&pageid=Oxos2yrt");
    	urlTemp.append("&usid=").append(SessionManager.getInstance().getSessionId());
    	urlTemp.append("&clientid=").append(DkPlatform.getInstance().getGameSettings().getAppkey());
    	urlTemp.append("&gameid=").append(DkPlatform.getInstance().getGameSettings().getAppid());
    	urlTemp.append("#sdks?id=").append(DkPlatform.getInstance().getGameSettings().getAppid());
    	return urlTemp.toString();
    }
	
	private void showLoading() {
		progressLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}
	
	private void showContent() {
		progressLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	class FastChargeJSBridge implements DkNoProguard {
		public void loadingEnd() {
			// Posted because views may only be changed on the main thread, and this method runs on
			// the WebView's JavaScript thread.
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					showContent();
				}
			});
		}
	}
	
	private boolean isPrefectureUrl(String url) {
		// A substring test, so the marker counts wherever it appears: in the path, the query or
		// the fragment.
		if (url.contains("sdks?id=")) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().finishActivity(this);
    }
}
