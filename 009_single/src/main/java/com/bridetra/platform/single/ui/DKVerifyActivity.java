/*
 * Shows a dialog-sized WebView with the real-name verification page and handles the result and the
 * close and back actions. onCreate reads four verify flags and an isSingle flag from PrefsStore,
 * sizes the layout for the current orientation, and loads the page with an encrypted, URL-encoded
 * key from buildVerifyParams. The page reports back through the JSBridge methods, and a success
 * result stores two flags and closes the screen. The close button and the back key branch on the
 * same flags, so those flags must be loaded before either can fire.
 */
package com.bridetra.platform.single.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.bdpass.BaiduPassManager;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.launch2.PauseManager;
import com.bridetra.platform.single.network.SuspendHelper;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.DimenUtil;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ScreenUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.ExitGuard;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Its behaviour depends on the verify flags read in onCreate. Codes 1 and 2 decide whether closing
 * exits the process, switches account, reports an order result or just finishes.
 */
public class DKVerifyActivity extends DKBaseActivity implements View.OnClickListener {
	/**
	 * Stays 0 in this class. Only forceVerify, loginVerify and singleVerify are compared by the
	 * handlers.
	 */
	private int needVerify = 0;
	private int forceVerify = 0;
	private int loginVerify=0;
	private int singleVerify=0;
	/**
	 * A boxed Boolean that only onClick's second branch tests, where it is unboxed.
	 */
	private Boolean isSingle;
	private String pendingParams;
	protected ViewGroup rootView;
	private String pendingKey;
	private ImageView closeButton;
	WebView webView;
	LinearLayout errorLayout;
	TextView loadingView;
	private LinearLayout titleLayout;
	private Intent launchIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getOrientationCode returns "1" only for landscape. Landscape then gets 4/5 of the screen
		// width, so a 1920 px wide screen gives 1536 px.
		if(getOrientationCode().equals("1")){	//横屏
			rootView = (ViewGroup) View.inflate(this, ResourceUtil.getLayoutId(this, "dk_view_controller_account_authenticate_h5_land"), null);
		
			setContentView(rootView);			
			LinearLayout v =  (LinearLayout) this.findViewById(ResourceUtil.getId(this, "verifyLayout"));
			v.getLayoutParams().width = ScreenUtil.getScreenWidth(this)*4/5;
		}else{
			rootView = (ViewGroup) View.inflate(this, ResourceUtil.getLayoutId(this, "dk_view_controller_account_authenticate_h5_port"), null);
			setContentView(rootView);
			LinearLayout v =  (LinearLayout) this.findViewById(ResourceUtil.getId(this, "verifyLayout"));
			// Portrait uses 9/10 of the width, so a 1080 px screen gives 972 px.
			v.getLayoutParams().width = ScreenUtil.getScreenWidth(this)*9/10;

			Log.e("xxxxwidth2", ""+v.getLayoutParams().width);
		}

		
		closeButton = (ImageView) findViewById(ResourceUtil.getId(this, "imgClose"));
		closeButton.setOnClickListener(this);
		webView = (WebView) findViewById(ResourceUtil.getId(this, "webView"));
		
		errorLayout =  (LinearLayout) findViewById(ResourceUtil.getId(this, "bdp_layout_net_error"));
		titleLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "auth_h5_title"));
		loadingView = (TextView) findViewById(ResourceUtil.getId(this, "bdp_web_view_loading"));
		// These reads must happen before any click or back press, because onClick and
		// onBackPressed compare the fields they fill.
		needVerify = PrefsStore.getInstance(this).getInt("isNeedVerify");
		forceVerify = PrefsStore.getInstance(this).getInt("isForceVerify");
		loginVerify = PrefsStore.getInstance(this).getInt("isLoginVerify");
		singleVerify = PrefsStore.getInstance(this).getInt("isSingleVerify");
		isSingle = PrefsStore.getInstance(this).getBoolean("isSingle");
			
		// The key is built before loadUrl, which appends it as the query value.
		final String params = buildVerifyParams();
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);	
		setting.setAppCacheEnabled(true);  
		setting.setDomStorageEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		setting.setUseWideViewPort(true);
		// The bridge is added before loadUrl so the page's scripts can reach it as soon as they
		// run.
		JSBridge jsbridge = new JSBridge();
		webView.addJavascriptInterface(jsbridge, "BaiDuMobileGameJsBridge");
		webView.loadUrl("http://realname-service.example:7780/danjiservice/getUserCertificationV302?key="+params);
		Log.e("xxxxUrl","http://realname-service.example:7780/danjiservice/getUserCertificationV302?key="+params);

		webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // 判断页面加载过程
                if (newProgress > 85 && loadingView!=null && loadingView.getVisibility() != View.GONE ) {
                  loadingView.setVisibility(View.GONE);
                } 
            }
        });
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only URLs that start with "https" pass both tests, so the loading view is shown
				// again only for https loads.
				if (url.startsWith("http") && url.startsWith("https")) {
					super.onPageStarted(view, url, favicon);
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			
			 // On a load error the WebView and loading text are swapped for the error layout. The
			 // retry button brings the WebView back and reloads the URL that failed.
			 public void onReceivedError(WebView view, int errorCode,  String description, final String failingUrl) {
			     super.onReceivedError(view, errorCode, description, failingUrl);	    
			     errorLayout.setVisibility(View.VISIBLE);
			     webView.setVisibility(View.GONE);
			     loadingView.setVisibility(View.GONE);
			     // Each error sets a new listener, which replaces the one before, so retry always
			     // reloads the latest failing URL.
			     Button rebtn = (Button)errorLayout.findViewById(ResourceUtil.getId(DKVerifyActivity.this,"bdp_btn_retry"));
			     rebtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorLayout.setVisibility(View.GONE);
						    webView.setVisibility(View.VISIBLE);
						    webView.loadUrl(failingUrl);
					}});
			   
			     }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 桥接口已暴露给此页面，只跟随加载页面所在主机的链接
				if (!"realname-service.example".equals(Uri.parse(url).getHost())) return true;
				// On the allowed host, https links are loaded into this same view and marked
				// handled. Any other scheme returns false, and the WebView loads it itself.
				if (url.startsWith("http") && url.startsWith("https")) {
					view.loadUrl(url);
					return true;
				}
				return false;
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error cancels the load, so the page never goes on over a bad
				// certificate and onReceivedError may show the retry layout.
				super.onReceivedSslError(view, handler, error);
				if (handler != null) {
					handler.cancel();
				}
			}

			// 此处处理 需要用户名 ，密码验证的 请求
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// Answers the challenge with credentials the WebView has already stored, if it has
				// any.
				handler.useHttpAuthUsernamePassword();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
		
		// 通知父Layout不要拦截自己的事件
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the WebView still handle the touch after its parents are
				// told not to intercept it.
				WebView webView = (WebView) v;
				webView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// This runs on every layout pass, not just once, so the heights are worked out again after
		// each relayout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	          public void onGlobalLayout(){
	            int hight = titleLayout.getMeasuredHeight(); //title 高

	            // The three content views share one height: the screen height minus 44 dp, then
	            // 70% of that in portrait, minus the title height. For example, fullHeight 1788 in
	            // portrait gives (int)(1788*0.7)=1251, and with a 150 px title each view is 1101
	            // px tall.
	            int fullHeight = DimenUtil.getScreenHeight(DKVerifyActivity.this)-DimenUtil.dip2px(DKVerifyActivity.this,44);
	            
	            int rootHeight =Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation ?  (int)(fullHeight*0.7) : fullHeight;
	            ViewGroup.LayoutParams lp = errorLayout.getLayoutParams();
		        lp.height = rootHeight-hight;
		        errorLayout.setLayoutParams(lp);
		        
		        ViewGroup.LayoutParams lp2 = webView.getLayoutParams();
		        lp2.height = rootHeight-hight;
		        webView.setLayoutParams(lp2);
		        
		        ViewGroup.LayoutParams lp3 = loadingView.getLayoutParams();
		        lp3.height = rootHeight-hight;
		        loadingView.setLayoutParams(lp3);
	            
	          }
	    });
		// The event is logged once each time the activity is created.
		StatisticsManager.getInstance().onEvent("statistics_realname_verify","","",1);
	}
	
	@Override
	public void onClick(View v) {
		// Branches are checked in order and the first match wins. forceVerify=1 and loginVerify=1
		// with singleVerify=1 shows the exit dialog. Otherwise, if isSingle is true, the screen
		// finishes, notifies result 7001 and changes account. Otherwise it reports 3014. Other
		// combinations not listed do nothing.
		if (v.getId() == ResourceUtil.getId(this, "imgClose")) {
			if(forceVerify ==1 && loginVerify ==1 && singleVerify==1){
				showExitConfirmDialog(); 
			}else if(forceVerify ==1 && loginVerify ==1 && isSingle){			  //切换帐号
				finish();
				BaiduPassManager.getInstance().notifyLoginResult(this, "", 7001);	
				BaiduPassManager.getInstance().changeAccount2(this,null);
			}else if(forceVerify ==1 && loginVerify ==1){
				// Reports 3014 with a null order and finishes the host activity, while this
				// activity itself is left open.
				SdkInitManager.getInstance().getConnector().getPayListener().onOrderResult(3014, (DKOrderInfoData) null);
				SdkInitManager.getInstance().getConnector().getHostActivity().finish();
			}else if(forceVerify == 2 && loginVerify==1){ //防止重复弹出
				finish();
				PrefsStore.getInstance(this).putInt("isNeedVerify", 2);
			}else if(forceVerify == 2 && loginVerify==2){
				SdkInitManager.getInstance().getConnector().getHostActivity().finish();
			}
		}
	}
	
	/**
	 * Fills a tip dialog from the stored "title" and "comment" strings. Its confirm button reports
	 * 3014 with a null order and closes this screen.
	 */
	private void showRealNameTipDialog(){		
		final Dialog confirmDialog = ExitDialogHelper.createTipDialog(DKVerifyActivity.this);
		Button confirm = (Button) confirmDialog.findViewById(ResourceUtil.getId(DKVerifyActivity.this, "bd_ok"));
		TextView title = (TextView)confirmDialog.findViewById(ResourceUtil.getId(DKVerifyActivity.this, "dk_dialog_tv_main"));
		TextView comment = (TextView)confirmDialog.findViewById(ResourceUtil.getId(DKVerifyActivity.this, "dk_dialog_tv_main"));
		title.setText(PrefsStore.getInstance(DKVerifyActivity.this).getString("title"));
		comment.setText(PrefsStore.getInstance(DKVerifyActivity.this).getString("comment"));
		confirmDialog.show();
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				SdkInitManager.getInstance().getConnector().getPayListener().onOrderResult(3014, (DKOrderInfoData) null);				
				finish();			
			}
		});
	}
	

	/**
	 * Asks the user to confirm. Exit tears down SDK state and ends the process, while retry only
	 * dismisses the dialog and leaves the verification page open.
	 */
	private void showExitConfirmDialog() {
		final Dialog confirmDialog = ExitDialogHelper.createExitDialog(DKVerifyActivity.this);
		Button exit = (Button) confirmDialog.findViewById(ResourceUtil.getId(DKVerifyActivity.this, "dk_exit"));
		Button retryBtn = (Button) confirmDialog.findViewById(ResourceUtil.getId(DKVerifyActivity.this, "dk_retry_verify"));
	    TextView content =(TextView) confirmDialog.findViewById(ResourceUtil.getId(DKVerifyActivity.this, "content"));
		confirmDialog.show();
		
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A click that arrives while ExitGuard reports an exit in progress is ignored.
				if (ExitGuard.getInstance().isExiting()) {
					return;
				} else {
					SuspendHelper.clear();

					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
					// The floating view is dismissed only if it exists and is showing.
					if(PauseManager.getInstance(SdkInitManager.getInstance().getActivity(), null, false).floatView!=null &&PauseManager.getInstance(SdkInitManager.getInstance().getActivity(), null, false).floatView.isShowing()){
				    	  PauseManager.getInstance(SdkInitManager.getInstance().getActivity(), null, false).floatView.dismiss();
				      }
					ImageLoaderHolder.getInstance().clear();
					// oauthid is cleared and isEnter is set to false, so the next
					// buildVerifyParams sends an empty oauthid.
					PrefsStore.getInstance(DKVerifyActivity.this).putString("oauthid", "");
					PrefsStore.getInstance(DKVerifyActivity.this).putBoolean("isEnter", false);
					SuspendManager.getInstance().release(DKVerifyActivity.this);
					finish();
					
					// After 500 ms the SDK activity is finished and the process is killed. Any
					// exception before the kill, such as an interrupted sleep, is only printed,
					// and the process then stays alive.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								(SdkInitManager.getInstance().getActivity()).finish();
								Process.killProcess(Process.myPid());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}      
			}
		});
			
		retryBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				confirmDialog.dismiss();		
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so any combination not matched here, including
		// forceVerify=2 with loginVerify other than 1, ignores the back key. Unlike onClick, the
		// second branch tests singleVerify==2 rather than isSingle.
		if(forceVerify ==1 && loginVerify ==1 && singleVerify==1){
			showExitConfirmDialog(); 
		}else if(forceVerify ==1 && loginVerify ==1 && singleVerify==2){
			finish();
			BaiduPassManager.getInstance().notifyLoginResult(this, "", 7001);	
			BaiduPassManager.getInstance().changeAccount2(this,null);
		}else if(forceVerify ==1 && loginVerify ==1){
			SdkInitManager.getInstance().getConnector().getPayListener().onOrderResult(3014, (DKOrderInfoData) null);
			SdkInitManager.getInstance().getConnector().getHostActivity().finish();
		}else if(forceVerify == 2 && loginVerify==1){
			// Stored before finish. onClick does the same two steps in the reverse order.
			PrefsStore.getInstance(this).putInt("isNeedVerify", 2);
			finish();
		}else if(forceVerify == 2){
			
		}
	}

	public class JSBridge{
		
		@JavascriptInterface
		public void showToast(String paramString){
			// Null or empty text is ignored, so no empty toast is shown.
			if(TextUtils.isEmpty(paramString)){
				return;
			}
			ToastUtil.showToast(DKVerifyActivity.this, paramString);
		}
		
		@JavascriptInterface
		public void onRealNameAuthResult(String callback){
		  
			try {				
				// Text that is not JSON, or that has no ResultCode, throws. The exception is
				// printed and the screen stays open. Only ResultCode "0" stores isEnterCashier and
				// isRealNameAuth and finishes. title and comment are parsed but not stored here.
				JSONObject json = new JSONObject(callback);
				String code = json.getString("ResultCode");
				if(code.equals("0")){
					UserVerityData data = new UserVerityData();
					data.setEnterCashier(json.optString("IsEnterCashier"));
					data.setTitle(json.optString("title"));
					data.setComment(json.optString("comment"));
					data.setRealNameAuth(json.optString("IsRealNameAuth"));
					PrefsStore.getInstance(DKVerifyActivity.this).putString("isEnterCashier", data.getEnterCashier());
					PrefsStore.getInstance(DKVerifyActivity.this).putString("isRealNameAuth", data.getRealNameAuth());
					finish();	
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	   }
	}

	/**
	 * A single callback that hands over the parsed verification data.
	 */
	public interface RealNameCallback{
		void onResult(UserVerityData data);
	}
	
	/**
	 * 构建连域名 H5 登录界面 入参
	 */
	private String buildVerifyParams() {
		String builts = "";
		JSONObject json;
		String jsonString = null;
		try {
			json = new JSONObject();
			// ifnoaccount comes from isSingleVerify, defaulting to 1. Codes 1 and 2 are written
			// again as the same text, and any other code, such as 3, stays as its decimal string
			// "3".
			json.put("ifnoaccount",PrefsStore.getInstance(this).getInt("isSingleVerify", 1)+"");
			int singleVerify = PrefsStore.getInstance(this).getInt("isSingleVerify", 1);
			if(singleVerify==1){
				json.put("ifnoaccount", ""+"1");
			}else if(singleVerify==2){
				json.put("ifnoaccount", ""+"2");
			}
			json.put("screen_orientation",getOrientationCode()+"");
			json.put("sdkVersion", "2.1.1");
			json.put("appid", DKSingleSDKSettings.SDK_APPID);
			json.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			json.put("udid", DeviceUtil2.getUdid(PlatformApiImpl.getInstance().getAppContext()));
			json.put("oauthid", PrefsStore.getInstance(this).getString("oauthid", ""));
			json.put("tag","302");
			// The time is sent as a local timestamp in "yyyy-MM-dd HH:mm:ss" form.
			json.put("time", DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

			jsonString = json.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(null!=jsonString){
			CipherUtil util = CipherUtil.getInstance();
			// init is called before each encrypt, on the shared CipherUtil instance.
			util.init();
			String signContent = util.encrypt(jsonString);	
			String encodeSignContent = "";
			try {
				// URL-encoding lets reserved characters such as '+' or '=' in the encrypted text
				// pass through intact as the key query value.
				encodeSignContent = URLEncoder.encode(signContent, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			builts = encodeSignContent;
		}	
		return builts;
	}
	
	
	/**
	 * Landscape maps to "1". Portrait and any other orientation map to "0". The same code picks
	 * the layout in onCreate and fills screen_orientation in buildVerifyParams.
	 */
	public String getOrientationCode() {
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return "1";
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return "0";
		} else {
			return "0";
		}
	}
	
	
}
