/*
 * Web view client for the H5WebView: it routes link navigation, arms a load timeout on each page
 * start, and swaps in an error layout when loading fails. It works through the outer view's shared
 * logger, timeoutHandler, webView, activity and context. Pages start, then finish or fail; the
 * last two both dismiss the hosting DKRecommendActivity's loading indicator.
 */
package com.bridetra.platform.single.ui.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.platform.single.event.ViewEventManager;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.ResourceUtil;

class H5WebViewClient extends WebViewClient{
	final H5WebView outer;


	H5WebViewClient(H5WebView h5WebView) {
		super();
		outer = h5WebView;
	}

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    outer.logger.debug("shouldOverrideUrlLoading url = " + url);
	    outer.adjustOrientation(url);
	    // HTTP(S) links whose host matches homeHost, ignoring case, stay in this web view; other
	    // HTTP(S) links go to DateUtil.openUri.
	    if((url.startsWith("http://")||url.startsWith("https://"))
	    		&& outer.homeHost != null && outer.homeHost.equalsIgnoreCase(Uri.parse(url).getHost())){
	    	outer.webView.loadUrl(url);	        
	    }else if(url.startsWith("http://")||url.startsWith("https://")){
	    	DateUtil.openUri(outer.activity, url);
	    }
	    // Returning true means the web view never loads the URL itself, so links with any other
	    // scheme do nothing.
	    return true;
	}
	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		outer.adjustOrientation(url);
		ViewEventManager.getInstance().setEventEnabled(false);
		// A null token clears every pending callback and message, so a timeout from the previous
		// page cannot fire.
		outer.timeoutHandler.removeCallbacksAndMessages(null);
		outer.logger.debug("onPageStarted url = " + url +
				 "time:" + SystemClock.elapsedRealtime());
		// After timeoutMillis, sends a timeoutWhat message carrying the URL.
		outer.timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = outer.timeoutWhat;
				msg.obj = url;
				outer.timeoutHandler.sendMessage(msg);
			}
		}, outer.timeoutMillis);
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		((DKRecommendActivity) outer.mContext).dismissLoading();
		outer. logger.debug("onPageFinished url = " + url );
	}
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		outer.logger.debug("onReceivedError");
		super.onReceivedError(view, errorCode, description, failingUrl);
		((DKRecommendActivity) outer.mContext).dismissLoading();
		// Hides the web view and shows the network error layout instead.
		outer.webView.setVisibility(View.GONE);
		outer.mShowView.findViewById(ResourceUtil.getId(outer.mContext, "layout_reh5_net_error")).setVisibility(View.VISIBLE);
	}
}
