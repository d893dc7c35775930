/*
 * A WebView that shows a debit card payment page and relays its events to the host app.
 * loadPayPage builds the page URL from order details plus session, app, device and channel values,
 * then loads it. The WebViewClient reports load start, finish and failure to the WebViewWrapper
 * listener, and only follows links on the payment page's host. A JavaScript bridge forwards page
 * actions to the DebitCardWebCallback. A page-reported error sets errorOccurred, which from then
 * on stops finished-loading reports.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PhoneInfo;
import com.bridetra.platform.util.PlatformUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DKDebitCardWebView extends WebView {

	private WebViewWrapper listener;
    private DebitCardWebCallback callback;
    private String homeUrl="http://oltest.paysdk.example/wap/?pageid=Eyx7ftys";
    private Handler handler;
    private boolean hasLoadedResource=false;///当前页面是否已加载过资源,未加载过时出错才通知加载失败
    private boolean errorOccurred=false;///网页是否报告过错误
    private boolean returnedToDk=false;///网页是否请求过返回SDK界面
    public DKDebitCardWebView(Context context) {
        super(context);
        init();
    }

    public DKDebitCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    /**
     * Shared by both constructors, so each instance gets the same settings, client and bridge.
     */
    private void init(){
    	errorOccurred=false;
        getSettings().setJavaScriptEnabled(true);
        // The Handler is bound to the looper of the thread that builds the view, and
        // onErrorOccured later uses it to post listener calls there.
        handler=new Handler();
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// 桥接口已暴露给此页面，只跟随支付页所在主机的链接
            	if (!"api.paysdk.example".equals(Uri.parse(url).getHost())) return true;
            	// Matching links are loaded into this view; links to any other host are swallowed
            	// because true is returned either way.
            	view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            	// errorOccurred is only cleared in init, so after one page error no later page
            	// finish reaches the listener.
            	if(!errorOccurred&&listener!=null)
            		listener.onLoadFinished();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	// Failure is reported only if no resource has loaded since the last page start; an
            	// error after content has begun loading is not reported.
            	if(!hasLoadedResource){
            		if(listener!=null){
            			view.stopLoading();
            			listener.onLoadFailed(0, "", "");
            		}
            		view.stopLoading();
            	}
                // Cancelling refuses the certificate, so the load does not continue past the SSL
                // error.
                handler.cancel();
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
            	hasLoadedResource=true;
            	super.onLoadResource(view, url);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
            		String description, String failingUrl) {
            	if(!hasLoadedResource){
            		if(listener!=null){
            			view.stopLoading();
            			listener.onLoadFailed(0, "", "");
            		}
            		view.stopLoading();
            	}
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Resetting here makes the failure check in the error callbacks apply to each new
            	// page separately.
            	hasLoadedResource=false;
            	if(listener!=null){
                    listener.onLoadStarted();
                }
            	super.onPageStarted(view, url, favicon);
            }
        });
        
        // The page calls the bridge's methods through this name.
        addJavascriptInterface(new FastChargeJSBridge(), "DuoCoolFastChargeJSBridge");
    }


    public void setCallback(DebitCardWebCallback callback){
        this.callback = callback;
    }

    /**
     * Set the listener and callback beforehand, because events can arrive as soon as loading
     * starts.
     */
    public void loadPayPage(String amount,String uOrderId,String prodName){
    	String homeUrl = buildPayUrl(amount, uOrderId, prodName);
        loadUrl(homeUrl);
    }

    /**
     * Only prodName is URL-encoded, and the other values are appended as given; for example "Gold
     * Pack" becomes paydesc=Gold+Pack. If encoding throws, paydesc is sent empty.
     */
    private String buildPayUrl(String amount,String uOrderId,String prodName){
    	String encodedProdName = "";
        try {
        	encodedProdName = URLEncoder.encode(prodName, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("http://api.paysdk.example/wap/?pageid=Eyx7ftys");
        
        builder.append("&usid=" + SessionManager.getInstance().getSessionId());
        builder.append("&clientkey=" + DkPlatform.getInstance().getGameSettings().getAppkey());
        builder.append("&price=" + amount);
        builder.append("&orderid=" + uOrderId);
        String imei = PhoneInfo.getImei();

        builder.append("&imei=" + imei);
        builder.append("&gameversion=" + PlatformUtils.getGameVersion());
        builder.append("&paydesc=" + encodedProdName);
        builder.append("&userid=" + SessionManager.getInstance().getUid());
        String udid = PhoneInfo.getDeviceUniqueId();

        builder.append("&udid=" + udid);
        builder.append("&channel=" + PlatformUtils.getChannelId());

        builder.append("&gameid=" + PlatformUtils.getAppId());
        // The current time in milliseconds makes each built URL different, even for the same
        // order.
        builder.append("&time=" + System.currentTimeMillis());

        return builder.toString();
    }


    public void setListener(WebViewWrapper listener) {
        this.listener = listener;
    }

    /**
     * Each bridge method forwards to the callback and does nothing while no callback is set.
     */
    class FastChargeJSBridge implements DkNoProguard{
    	// 返回游戏
        public void chargeBack() {
            if (callback!=null) {
                callback.onBackToGame();
            }
        }

        // 设置标题
        public void setTitle(String title) {
            if (callback!=null) {
                callback.onChannelSelected(title);
            }
        }

        // 拨打电话
        public void dialCustomerService() {
            if (callback!=null) {
                callback.onCallService();
            }
        }

        // token失效
        public void onTokenInvalid() {

            if (callback!=null) {
                callback.onSessionInvalid();
            }
        }

        // 网页报告出错
        public void onErrorOccured(String error) {
        	// The flag is set before the post, so an onPageFinished that runs before the posted
        	// task still sees the error.
        	errorOccurred=true;
            if(listener!=null){
                // Posting runs the listener call on the Handler's thread rather than the thread
                // that invoked the bridge.
                handler.post(new Runnable() {
					
					@Override
					public void run() {
		                listener.onPageError(0, "", "");
		                
					}
				});
            }
        }

        // 支付完毕
        public void onPayCompleted() {
            if (callback!=null) {
                callback.onPayFinished();
            }
        }
        
        // 回到SDK界面
        public void backToDk() {

        	// The flag is recorded before the callback is notified that the page closed.
        	returnedToDk=true;
            if (callback!=null) {
                callback.onPageClosed();
            }
        }
    }


}
