/*
 * Shows a real-name verification web page inside the container activity, sized to the screen
 * orientation, and acts on what the page reports back. initWithData inflates the layout, reads
 * three stored verify flags, builds an encrypted and URL-encoded parameter string, and loads the
 * page with a JavaScript bridge attached. When the page calls onRealNameAuthResult with a
 * ResultCode of "0", the bridge stores the returned flags and posts message 100, and the handler
 * then returns the activity to its initial view. Closing or going back picks one of four actions
 * from the stored flags: an exit dialog, a pay-result callback followed by finish, a return to the
 * initial view, or a plain finish or default back handling.
 */
package com.bridetra.platform.single.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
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

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ScreenUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DKVerifyView extends BaseView
{
    private String statusText ;

    DKContainerActivity containerActivity ;
    private ImageView imgCloseView ;
    WebView verifyWebView ;

    LinearLayout netErrorLayout ;
    TextView loadingView ;
	private LinearLayout titleLayout;

	/**
	 * These three flags stay 0 until initWithData reads them from the prefs store. onClick and
	 * onBackwards compare them to choose the close action, so values stored later are not seen by
	 * this view.
	 */
	private int forceVerifyState=0;
	private int loginVerifyState=0;
	private int singleVerifyState=0;
	private Intent launchIntent;
	private String verifyTag;
    /**
     * The handler is bound to the looper of the thread that builds the view. WebView calls
     * JavascriptInterface methods on a background thread, so the bridge posts its result here
     * instead of touching views directly.
     */
    private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only JSBridge.onRealNameAuthResult sends message 100, and only after a
                    // successful result. It shows the initial view using the paySuccess value of
                    // the last stored order.
                    case 100:
                        containerActivity.showInitialView(
								PrefsStore.getInstance(containerActivity)
										.getLastOrderStatus().paySuccess);
                        break;

                    default:
                        break;
                }
            }
        };




    public DKVerifyView(Context context) {
        super(context);
        // The cast requires the context to be a DKContainerActivity; any other Context throws
        // ClassCastException when the view is built.
        containerActivity=(DKContainerActivity)context;
    }

    @Override
    public void initWithData(Object t) {
		// The data object is cast to Intent, so passing any other type throws ClassCastException
		// before anything is inflated.
		launchIntent=(Intent)t;
		// The orientation string decides both the layout and the width. Landscape ("1") uses 4/5
		// of the screen width, for example 4*1920/5 = 1536 px. Portrait uses 9/10, for example
		// 9*1080/10 = 972 px. Multiplying before dividing means integer truncation happens only at
		// the end.
		if (getScreenOrientation().equals("1")) {
			mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(
					mContext, "dk_view_controller_account_authenticate_h5_land"),
					null);
			LinearLayout vl=(LinearLayout)findViewById(ResourceUtil.getId(mContext, "verifyLayout"));
			vl.getLayoutParams().width=4*ScreenUtil.getScreenWidth(mContext)/5;
			Log.e("xxxxwidth1", vl.getLayoutParams().width+"   "+ScreenUtil.getScreenWidth(mContext));	
		} else {
			mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(
					mContext, "dk_view_controller_account_authenticate_h5_port"),
					null);
			LinearLayout vl=(LinearLayout)findViewById(ResourceUtil.getId(mContext, "verifyLayout"));
			vl.getLayoutParams().width=9*ScreenUtil.getScreenWidth(mContext)/10;
		}
		imgCloseView = (ImageView) findViewById(ResourceUtil.getId(mContext, "imgClose"));
		verifyWebView = (WebView) findViewById(ResourceUtil.getId(mContext, "webView"));
		netErrorLayout = (LinearLayout) findViewById(ResourceUtil
				.getId(mContext, "bdp_layout_net_error"));
		titleLayout=(LinearLayout)findViewById(ResourceUtil.getId(mContext, "auth_h5_title"));
		loadingView = (TextView) findViewById(ResourceUtil.getId(mContext,
				"bdp_web_view_loading"));
		forceVerifyState=PrefsStore.getInstance(containerActivity).getInt("isForceVerify");
		loginVerifyState=PrefsStore.getInstance(containerActivity).getInt("isLoginVerify");
		singleVerifyState=PrefsStore.getInstance(containerActivity).getInt("isSingleVerify");
		// setListener uses imgCloseView, so it has to run after the lookup above has assigned that
		// field.
		setListener();
		
		// The parameters are built before the page loads. If building the JSON, encrypting it or
		// URL-encoding it fails, an empty string is appended to the key query instead.
		String params=buildVerifyParams();
		WebSettings webSettings = verifyWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 开启js支持
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 关于WebView与html或js交互
		// 这里许导入Android接口到web页面中执行一段js，以实现交互。（android传值给网页）
		JSBridge bridge = new JSBridge();
		// The page script uses this bridge name to reach showToast and onRealNameAuthResult on the
		// JSBridge instance.
		verifyWebView.addJavascriptInterface(bridge, "BaiDuMobileGameJsBridge");

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		verifyWebView.loadUrl("http://verify.example:7780/api/getUserCertificationV302?key="+params);
		Log.e("xxxxUrl","http://verify.example:7780/api/getUserCertificationV302?key="+params);
		verifyWebView.setWebChromeClient(new WebChromeClient() { // 设置网页的WebChromeClient

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The loading text is hidden as soon as progress passes 85 rather than
						// waiting for 100, and it is only changed while it is still showing.
						if (newProgress > 85) {
							if (loadingView != null
									&& loadingView.getVisibility() != View.GONE)
								loadingView.setVisibility(View.GONE);
						}
					}
				});

		verifyWebView.setWebViewClient(new WebViewClient() { // 设置网页的WebViewClient

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// 仅对 https 链接显示加载提示
						if (url.startsWith("http") && url.startsWith("https")) {
							// The super call and the loading text are both skipped for any URL
							// that does not start with https.
							super.onPageStarted(view, url, favicon);
							loadingView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, final String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						// On a load error, the error layout replaces the web view and the loading
						// text. The retry button reloads exactly the URL that failed. Its listener
						// is set again on every error, replacing the earlier one.
						netErrorLayout.setVisibility(View.VISIBLE);
						verifyWebView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						Button tryagain = (Button) netErrorLayout
								.findViewById(ResourceUtil.getId(containerActivity,
										"bdp_btn_retry"));
						tryagain.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								netErrorLayout.setVisibility(View.GONE);
								verifyWebView.setVisibility(View.VISIBLE);
								verifyWebView.loadUrl(failingUrl);

							}
						});
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {// 拦截 https 链接
						// 桥接口已暴露给此页面，只跟随加载页面所在主机的链接
						if (!"verify.example".equals(Uri.parse(url).getHost())) return true;
						// Links on the page's own host that use https are loaded here explicitly
						// and marked as handled. Links on the same host that do not use https
						// return false, so the WebView loads them itself. Links to any other host
						// return true without loading anything.
						if (url.startsWith("http") && url.startsWith("https")) {
							view.loadUrl(url);
							return true;

						}
						return false;
					}

					@Override
					@SuppressLint("NewApi")
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {

						// Any SSL error cancels the load, so the page is never shown over a
						// connection that failed its certificate check.
						super.onReceivedSslError(view, handler, error);
						if (handler != null) {
							handler.cancel();
						}
					}

					@Override
					public void onReceivedHttpAuthRequest(WebView view,
							HttpAuthHandler handler, String host, String realm) {

						handler.useHttpAuthUsernamePassword();
						super.onReceivedHttpAuthRequest(view, handler, host,
								realm);
					}

				});

		verifyWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                WebView webView = (WebView) v;
                
                // Asking the parents not to intercept keeps scroll gestures inside the page with
                // the WebView. Returning false still lets the WebView process the event normally.
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

		
        mShowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
				int topBarHeight = titleLayout.getMeasuredHeight(); 
				// The available height is the screen height minus 44 dp, reduced to 70% in
				// portrait, and then the title bar height is subtracted. Example: a 1920 px screen
				// at density 3 gives 1920-132=1788, ×0.7 gives 1251, and minus a 150 px title bar
				// leaves 1101.
				int finalHeight = ScreenUtil.getScreenHeight(containerActivity)
						- DeviceUtil2.dip2px(containerActivity, 44);
				if (containerActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					finalHeight = (int) (finalHeight * 0.7);
				} 
				if (verifyWebView.getLayoutParams().height == finalHeight - topBarHeight) return; // unchanged: setting them again lays out again
                // All three content views get the same height, so the error layout and the loading
                // text cover exactly the area of the web view.
                ViewGroup.LayoutParams lp = netErrorLayout.getLayoutParams();
                lp.height = finalHeight - topBarHeight;
                netErrorLayout.setLayoutParams(lp);

                ViewGroup.LayoutParams lpWebView = verifyWebView.getLayoutParams();
                lpWebView.height = finalHeight - topBarHeight;
                verifyWebView.setLayoutParams(lpWebView);
				
                ViewGroup.LayoutParams loadingHelperParams = loadingView.getLayoutParams();
                loadingHelperParams.height = finalHeight - topBarHeight;
                loadingView.setLayoutParams(loadingHelperParams);
            }
        });
        
		// One real-name-verify statistics event is recorded each time the view is initialised.
		StatisticsManager.getInstance().record(
				"statistics_realname_verify", "", "", 1);
    }

    @Override
    public void updateWithData(EventType event, Object t) {

    }

    @Override
    public void onClick(View v) {
		// The container is emptied first, and then the flags choose the action. If all three flags
		// are 1, the exit dialog is shown. If force is 1 and login is 2, pay result 3014 is
		// reported with a null order and the connector activity finishes. If both are 2,
		// isNeedVerify is stored as 2 and the initial view is shown. Any other combination
		// finishes the connector activity.
		if (v.getId() == ResourceUtil.getId(mContext, "imgClose")) {
			if (containerActivity.containerLayout != null) {
				containerActivity.containerLayout.removeAllViews();
			}
			Log.e("xxxxVerifyView",this.forceVerifyState+" "+this.loginVerifyState+" "+this.singleVerifyState);
			if(this.forceVerifyState==1&&this.loginVerifyState==1&&singleVerifyState==1){
				showExitDialog();
			}else if(this.forceVerifyState==1&&this.loginVerifyState==2){
				SdkInitManager.getInstance().getConnector().getPayResultHandler()
				.onPayResult(3014, (DKOrderInfoData) null);
				SdkInitManager.getInstance().getConnector().getActivity().finish();
			}else if(this.forceVerifyState==2&&this.loginVerifyState==2){
				PrefsStore.getInstance(containerActivity).putInt("isNeedVerify", 2);
				containerActivity.showInitialView(PrefsStore.getInstance(containerActivity).getLastOrderStatus().paySuccess);
			} else
				SdkInitManager.getInstance().getConnector().getActivity().finish();
		}
    }

    public interface OnVerifyResultListener{
        public void onResult(UserVerityData data);
    }

    @Override
    protected void setViewType() {
    }

    @Override
    public boolean onBackwards(){

		// The branches match onClick, except the last one: there the default back handling of
		// BaseView decides the result instead of finishing. Every branch that is handled here
		// returns true.
		if (containerActivity.containerLayout != null) {
			containerActivity.containerLayout.removeAllViews();
		}
		if (this.forceVerifyState == 1 && this.loginVerifyState == 1
				&& singleVerifyState == 1) {
			showExitDialog();
		} else if (this.forceVerifyState == 1 && this.loginVerifyState == 2) {
			SdkInitManager
					.getInstance()
					.getConnector()
					.getPayResultHandler()
					.onPayResult(
							3014,
							(DKOrderInfoData) null);
			SdkInitManager.getInstance().getConnector().getActivity().finish();

		} else if (this.forceVerifyState == 2 && this.loginVerifyState == 2) {
			PrefsStore.getInstance(containerActivity).putInt("isNeedVerify", 2);
			containerActivity.showInitialView(PrefsStore.getInstance(containerActivity)
					.getLastOrderStatus().paySuccess);
		} else
			return super.onBackwards();
			
        return true;
    }

    @Override
    protected void setListener() {
        imgCloseView.setOnClickListener(this);

    }

    @Override
    public void onError(EventType event, int errorCode) {

    }

    /**
     * 代表当前界面能否加入到viewStack中
     * @return true代表能，false代表不能
     */
    public boolean isAddViewStack(){
        return false;
    }

    @Override
    public void setAddViewStack(boolean addViewStack) {
        super.setAddViewStack(addViewStack);
    }
    
	/**
	 * The OK button reports pay result 3014 with a null order, empties the container and finishes
	 * the container activity. The dialog text comes from the stored "title" and "comment" strings.
	 */
	private void showRealNameDialog() {
		final Dialog dialog = ExitDialogHelper.createNotAllowPayDialog(mContext);
		Button btnOK = (Button) dialog.findViewById(ResourceUtil.getId(mContext, "bd_ok"));
		TextView title = (TextView) dialog.findViewById(ResourceUtil.getId(mContext, "dk_dialog_tv_main"));
		TextView comment = (TextView) dialog.findViewById(ResourceUtil.getId(mContext, "dk_dialog_tv_main"));
		title.setText(PrefsStore.getInstance(mContext).getString("title"));
		comment.setText(PrefsStore.getInstance(mContext).getString("comment"));
		dialog.show();
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SdkInitManager.getInstance().getConnector().getPayResultHandler()
						.onPayResult(3014, (DKOrderInfoData) null);
				if (containerActivity.containerLayout != null) {
					containerActivity.containerLayout.removeAllViews();
				}
				containerActivity.finish();
			}
		});

	}

	/**
	 * This dialog is shown after the caller has already emptied the container. Exit ignores rapid
	 * repeat clicks, clears the session and the image cache, and then kills the process. Retry
	 * adds mShowView back into the container, so the same page and web view state return.
	 */
	public void showExitDialog() {
		final Dialog dialog = ExitDialogHelper
				.createVerifyExitDialog(mContext);
		Button exit = (Button) dialog.findViewById(ResourceUtil.getId(mContext, "dk_exit"));
		Button retry = (Button) dialog.findViewById(ResourceUtil.getId(mContext,
				"dk_retry_verify"));
		TextView contentView=(TextView)dialog.findViewById(ResourceUtil.getId(mContext,
				"content"));
		dialog.show();
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickThrottle.getInstance().isRapidClick()) {
					return;
				}
				UserSession.clear();
				dialog.dismiss();
				ImageLoaderHolder.getInstance().clearCache();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (containerActivity.containerLayout != null) {
					containerActivity.containerLayout.addView(mShowView);
				}
			}
		});
	}

    /**
     * The fields are collected into JSON: stored flags and ids, the orientation string, fixed
     * version and tag values, and the current time. Any exception while building leaves jsonString
     * null and the method returns "". The cipher is initialised before encrypting, and the
     * encrypted text is URL-encoded so it can sit in the query string.
     */
    private String buildVerifyParams(){
		JSONObject root = null;
		String jsonString = null;
		try {
			root = new JSONObject();
			// The value 1 is passed as the default for this flag when reading it from the prefs
			// store.
			root.put("ifnoaccount", PrefsStore.getInstance(mContext).getInt("isSingleVerify", 1));
			root.put("screen_orientation", getScreenOrientation()+"");
			root.put("sdkVersion", "2.1.1");
			root.put("appid", DKSingleSDKSettings.SDK_APPID);
			root.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			root.put("udid", DeviceUtil2.getUdid(PlatformApiImpl
					.getInstance().getAppContext()));
			root.put("oauthid",PrefsStore.getInstance(containerActivity).getString("oauthid"));
			root.put("tag", "302");
			root.put("time", DateUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
			jsonString = root.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String verifyParams="";
		if(jsonString!=null){
			CipherUtil util = CipherUtil.getInstance();
			util.init();
			String encrypted = util.encrypt(jsonString);
			try {
				verifyParams=URLEncoder.encode(encrypted, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return verifyParams;
	}
	
	/**
	 * Landscape maps to "1". Portrait and any other orientation value map to "0", so the portrait
	 * layout is the fallback.
	 */
	public String getScreenOrientation() {
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return "1";
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "0";
		} else {
			return "0";
		}
	}
	
	public class JSBridge {

		@JavascriptInterface
		public void showToast(String content) {
			// Null or empty content produces no toast.
			if (!TextUtils.isEmpty(content)) {
				ToastUtil.showToast(containerActivity, content);
			}
		}

		@JavascriptInterface
		public void onRealNameAuthResult(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				// Only a ResultCode of "0" is acted on. If ResultCode is missing, getString throws
				// and the catch below drops the call. Any other code is ignored. The optString
				// calls store "" for fields the page left out.
				if (json.getString("ResultCode").equals("0")) {
					UserVerityData data = new UserVerityData();
					data.setEnterCashier(json.optString("IsEnterCashier"));
					data.setRealNameAuth(json.optString("IsRealNameAuth"));
					PrefsStore.getInstance(containerActivity).putString(
							"isEnterCashier", data.getEnterCashier());
					PrefsStore.getInstance(containerActivity).putString(
							"isRealNameAuth", data.getRealNameAuth());
					Log.e("xxxx","jscallback");
					// The view change is handed to the main-thread handler, because this bridge
					// method runs on WebView's background thread.
					handler.sendEmptyMessage(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
