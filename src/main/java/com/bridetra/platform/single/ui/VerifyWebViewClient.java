/*
 * Drives the loading, error and navigation behaviour of the verification WebView by writing
 * straight to the activity's package-private views. An https page start shows the loading view,
 * which the activity's progress callback hides again. A load error swaps in the error layout with
 * a retry button that reloads the failing URL. Navigation stays on the verification host, and any
 * TLS certificate error cancels the load.
 */
package com.bridetra.platform.single.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 实名认证页面的WebViewClient
 * ①加载数据期间显示loading
 * ②如果网络出错提供刷新按钮
 */
class VerifyWebViewClient extends WebViewClient{
	final DKVerifyActivity activity;

	VerifyWebViewClient(DKVerifyActivity dkVerifyActivity) {
		activity = dkVerifyActivity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// startsWith("https") implies startsWith("http"), so only https page starts call super and
		// show the loading view.
		if(url.startsWith("http") && url.startsWith("https")){
			super.onPageStarted(view, url, favicon);
			activity.loadingView.setVisibility(View.VISIBLE);
			return;
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

	}
	
	//处理网络错误，显示重试界面
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The retry listener is replaced on each error so it always reloads that error's failing
		// URL.
		activity.networkErrorLayout.setVisibility(View.VISIBLE);
		activity.webView.setVisibility(View.GONE);
		activity.loadingView.setVisibility(View.GONE);
		Button retry = (Button) activity.networkErrorLayout.findViewById(ResourceUtil.getId(activity, "bdp_btn_retry"));
		retry.setOnClickListener(new View.OnClickListener() {
			//重新加载
			@Override
			public void onClick(View v) {
				activity.networkErrorLayout.setVisibility(View.GONE);
				activity.webView.setVisibility(View.VISIBLE);
				// If the reloaded URL is https, onPageStarted shows the loading view again.
				activity.webView.loadUrl(failingUrl);
			}
		});
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The bridge is exposed to this view, so only pages on the host the activity loaded are
		// followed; links to other hosts are dropped. Of those, "https" URLs are loaded here with
		// loadUrl and true is returned; others are loaded in place.
		if (!"api.service.example".equals(Uri.parse(url).getHost())) return true;
		if(url.startsWith("http") && url.startsWith("https")){
			view.loadUrl(url);
			return true;
		} 
		return false;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		
		super.onReceivedSslError(view, handler, error);
        if (handler != null){
            // Cancelling stops the load on any certificate error.
            handler.cancel();
        }
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		
		handler.useHttpAuthUsernamePassword();
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}
}
