/*
 * Shows the real-name verification web page inside a sized box and acts on its outcome. onCreate
 * reads the verify flags from preferences and builds an encrypted, URL-encoded key with
 * buildVerifyUrlParam. It then loads the page with a JavaScript bridge attached;
 * VerifyWebViewClient handles loading and error views. The page reports back through JSBridge,
 * which stores the result, dismisses dialogs, re-runs SDK init and finishes. The close button and
 * the back key use the same forceVerify/loginVerify/singleVerify flags to choose between an exit
 * dialog, an account switch, closing the container or a weak-verify skip.
 */
package com.bridetra.platform.single.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.bdpass.BaiduPassManager;
import com.bridetra.platform.single.core.AntiAddictionManager;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.dialog.DialogManager;
import com.bridetra.platform.single.service.AddictionServiceController;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ScreenUtil;
import com.bridetra.platform.single.util.DensityUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.ExitDialogHelper;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class DKVerifyActivity extends DKBaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    /**
     * Package-private, like networkErrorLayout and loadingView, so VerifyWebViewClient can switch
     * between page, error and loading views directly.
     */
    WebView webView;
    LinearLayout networkErrorLayout;  // 网络出错
    private LinearLayout titleLayout;
    TextView loadingView;
    private TextView titleView;
    private Intent launchIntent;
    private String authUrl;
    private int needVerify=0;
    /**
     * Copied from preferences in onCreate and compared against 1 and 2 in onClick and
     * onBackPressed; a value that matches no branch there (e.g. 0) makes close and back do
     * nothing.
     */
    private int forceVerify=0;
    private int loginVerify=0;
    private int singleVerify=0;
    /**
     * Read from the "isSingle" preference; onClick tests it in the account-switch branch, where
     * onBackPressed tests singleVerify == 2 instead.
     */
    private Boolean isSingle;
    private Logger logger = Logger.getLogger(DKVerifyActivity.class
            .getSimpleName());
    protected ViewGroup rootView;

    private String pendingText;

    /**
     * Process-wide flag, set true in onCreate. It is set false on the result, weak-verify,
     * account-switch and result-dialog exits; the container-close paths leave it unchanged.
     */
    public static boolean isVerifyShowing = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVerifyShowing=true;
        //判断当前orientation,加载相对应布局资源
        LinearLayout verifyLayout;
        // getOrientation returns "1" only in landscape. Landscape uses the land layout at 4/5 of
        // the screen width, any other orientation the port layout at 9/10, e.g. a width of 1920
        // gives 1536 and 1080 gives 972.
        if(getOrientation().equals("1")) {
        	// 横版
        	View realNameAuthView = View.inflate(this, ResourceUtil.getLayout(this,"dk_view_controller_account_authenticate_h5_land"), null);
            this.rootView = (ViewGroup) realNameAuthView;
            setContentView(realNameAuthView);
            verifyLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "verifyLayout"));
            ViewGroup.LayoutParams verifyLayouParams = verifyLayout.getLayoutParams();
            // The params object is changed in place before the first layout pass, so the new width
            // is picked up when the view is first measured.
            verifyLayouParams.width = ScreenUtil.getScreenWidth(this)*4/5;
        } else {
        	// 竖版
            View realNameAuthView = View.inflate(this, ResourceUtil.getLayout(this,"dk_view_controller_account_authenticate_h5_port"), null);
            this.rootView = (ViewGroup) realNameAuthView;
            setContentView(realNameAuthView);
            verifyLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "verifyLayout"));
            ViewGroup.LayoutParams verifyLayouParams = verifyLayout.getLayoutParams();
            verifyLayouParams.width = ScreenUtil.getScreenWidth(this)*9/10;
            logger.debug("xxxxwidth2:"+verifyLayouParams.width + "");
        }
        //初始化页面组件
        closeButton = (ImageView)findViewById(ResourceUtil.getId(this, "imgClose"));
        closeButton.setOnClickListener(DKVerifyActivity.this);
        webView = (WebView)findViewById(ResourceUtil.getId(this, "webView"));
        networkErrorLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "bdp_layout_net_error"));
        titleLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "auth_h5_title"));
        loadingView = (TextView)findViewById(ResourceUtil.getId(this, "bdp_web_view_loading"));
        titleView = (TextView)findViewById(ResourceUtil.getId(this,"dk_auth_title"));
        // Read once here, so a later write such as isNeedVerify=2 on a weak-verify close doesn't
        // change this instance's flags.
        needVerify=PreferenceUtil.getInstance(this).getInt("isNeedVerify");
        forceVerify = PreferenceUtil.getInstance(this).getInt("isForceVerify");
        loginVerify = PreferenceUtil.getInstance(this).getInt("isLoginVerify");
        singleVerify = PreferenceUtil.getInstance(this).getInt("isSingleVerify");
        isSingle = PreferenceUtil.getInstance(this).getBoolean("isSingle");
        logger.info(new StringBuffer("isNeedVerify="+needVerify)
                .append(",isForceVerify="+forceVerify)
                .append(",isLoginVerify="+loginVerify)
                .append(",isSingleVerify="+singleVerify)
                .append(",isSingle="+isSingle)
                .toString());
        // Built before the WebView is set up; if building the JSON or encoding fails, the page is
        // requested with an empty key.
        String Url = buildVerifyUrlParam();

        //WebView settings
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge; DOM storage and the cache serve
        // the page's own scripts.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        // The page's script calls JSBridge under this name; only methods marked
        // @JavascriptInterface are reachable from it.
        JSBridge bridge = new JSBridge();
        webView.addJavascriptInterface(bridge, "BaiDuMobileGameJsBridge");
        // The key parameter carries the encrypted JSON from buildVerifyUrlParam.
        String URL = "https://api.service.example/danjiservice/getUserCertificationV302?key="+Url;
        webView.loadUrl(URL);
        logger.debug("xxxxUrl:"+URL);
        
     // 设置setWebChromeClient对象  
        webView.setWebChromeClient(new WebChromeClient() {  
        	// Hides the loading view once progress passes 85 rather than waiting for 100;
        	// VerifyWebViewClient shows it again on each https page start.
        	public void onProgressChanged(WebView view, int newProgress) {
                //加载85%以上时隐藏loading
            	if (newProgress > 85) {
                    if(loadingView!= null && loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
            	}
            }
			
			@Override  
            public void onReceivedTitle(WebView view, String title) {  
                super.onReceivedTitle(view, title);  
                // The page's document title replaces the text in the title bar.
                titleView.setText(title);  
            }  
        });  
        // 设置WebViewClient对象  
        webView.setWebViewClient(new VerifyWebViewClient(this));
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                WebView webView = (WebView) v;
                // Stops parent views from intercepting the gesture so the page scrolls itself;
                // returning false still lets the WebView handle the event.
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Runs on every layout pass, so the heights are recomputed after rotation or title
        // changes (set only when they change); it is never removed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int titleHight = titleLayout.getMeasuredHeight();;
                // Available height is the screen height minus 44 dp, cut to 70% in portrait. At 3
                // px per dp a 2000-pixel screen gives 2000-132=1868, then 1307 in portrait; with a
                // 150-pixel title each of the three views gets 1157.
                int verifyLayoutHight = DensityUtil.getScreenHeight(DKVerifyActivity.this) - DensityUtil.dpToPx(DKVerifyActivity.this, 44);
                boolean portraitModel = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                int grayLayoutHight = verifyLayoutHight;

                if (portraitModel) {
                    grayLayoutHight = (int)(verifyLayoutHight * 0.7);
                }
                if (webView.getLayoutParams().height == grayLayoutHight - titleHight) return; // unchanged: setting them again lays out again

                // 设置网络错误页面的最大高度
                ViewGroup.LayoutParams errorLayoutParams = networkErrorLayout.getLayoutParams();
                // Error layout, WebView and loading view get the same height, so swapping between
                // them keeps the box the same size.
                errorLayoutParams.height = grayLayoutHight - titleHight;
                networkErrorLayout.setLayoutParams(errorLayoutParams);

                // 设置 webview 的最大高度
                ViewGroup.LayoutParams webviewParams = webView.getLayoutParams();
                webviewParams.height = grayLayoutHight - titleHight;
                webView.setLayoutParams(webviewParams);

                // 设置 loading 背景的最大高度
                ViewGroup.LayoutParams loadingviewParams = loadingView.getLayoutParams();
                loadingviewParams.height = grayLayoutHight -titleHight;
                loadingView.setLayoutParams(loadingviewParams);

            }
        });

        // Logged once for each creation of the page.
        StatisticsManager.getInstance().onEvent("statistics_realname_verify", "",
                "", 1);
    }



    /**
     * JS调用java的接口
     */
    public class JSBridge{
    	 /**
         * 告知sdk实名认证结果
         */
        @JavascriptInterface
        public void onRealNameAuthResult(String str){
        	// Runs on a WebView background thread, not the main thread. Any ResultCode other than
        	// "0" is ignored and the page stays open; a parse failure or a missing ResultCode
        	// throws and is caught below.
        	try {
                JSONObject jsonObject=new JSONObject(str);
                if(!jsonObject.getString("ResultCode").equals("0")){
                }else{
                    // optString yields an empty string for absent keys, so missing fields are
                    // stored as empty.
                    UserVerityData authResult = new UserVerityData();
                    authResult.setEnterCashier(jsonObject.optString("IsEnterCashier"));
                    authResult.setTitle(jsonObject.optString("title"));
                    authResult.setComment(jsonObject.optString("comment"));
                    authResult.setRealNameAuth(jsonObject.optString("IsRealNameAuth"));
                    Log.d("xxxx","实名信息:.."+authResult.getRealNameAuth());
                    Logger.getLogger(DKVerifyActivity.class.getName()).info("the h5result isRealNameAuth="+authResult.getRealNameAuth());
                    // Set to 1 on every successful result, whatever IsRealNameAuth holds.
                    SharedUtil.getInstance(DKVerifyActivity.this).saveInt("fcmauthstate",1);
                    
                    int realNameAuth = 0;
                    try {
                    	// Falls back to 0 when the value is empty or not numeric, e.g. "" gives 0
                    	// and "1" gives 1; the raw string is also kept in PreferenceUtil below.
                    	realNameAuth = Integer.parseInt(authResult.getRealNameAuth());
                    } catch (Exception e) {
                    	Log.e("xxxx", "transform error,use default value=0.");
                    }
                    SharedUtil.getInstance(DKVerifyActivity.this).saveInt("isRealNameAuth1", realNameAuth);
                    PreferenceUtil.getInstance(DKVerifyActivity.this).putString("isEnterCashier", authResult.getEnterCashier());
                    PreferenceUtil.getInstance(DKVerifyActivity.this).putString("isRealNameAuth", authResult.getRealNameAuth());
                    //关闭dialog
                    DialogManager.getInstance().dismissAll();
                    DKVerifyActivity.isVerifyShowing = false;
                    SdkManager.getInstance().init();
                    
                    DKVerifyActivity.this.finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        /**
         * 关闭之前的提示框
         */
        @JavascriptInterface
        public void closePrevtAdcateDialog() {
        	// Dismisses every dialog DialogManager tracks and leaves this page open.
        	DialogManager.getInstance().dismissAll();
        }
        
        @JavascriptInterface
        public void openVerify(){
        	// Starts a fresh instance of this activity, which re-reads the flags and reloads the
        	// page; NEW_TASK is added to the start intent.
        	Intent it = new Intent(DKVerifyActivity.this, DKVerifyActivity.class);
        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		DKVerifyActivity.this.startActivity(it);
        }
        
        /**
         * 关闭App
         */
        public void closeApp() {
            // The service is stopped first because killAllProcesses ends the process and nothing
            // after it runs.
            AddictionServiceController.getInstance().stopPreventService(DKVerifyActivity.this);
        	killAllProcesses();
        }

        /**
         * 显示toast消息
         */
        @JavascriptInterface
        public void showToast(String string) {
            // TextUtils.isEmpty also treats null as empty, so null and "" show no toast.
            if (TextUtils.isEmpty(string)) {
                return;
            }
            ToastUtil.showToast(DKVerifyActivity.this, string);
        }
        
    }
    /**
	 * 监听实名认证界面点击事件
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getId(this, "imgClose")) {
			Log.e("dkplatform","close DKVerifyActivity:isForceVerify="+forceVerify+",isLoginVerify="+loginVerify+",isSingleVerify="+singleVerify);
			// Branches are tried in order, so with all three flags at 1 the exit dialog wins even
			// when isSingle is true.
			if(forceVerify==1 && loginVerify==1 && singleVerify==1) {
				showExitDialog();
			} else if(forceVerify==1 && loginVerify==1 && isSingle) {//关闭认证界面，弹出登陆界面
                isVerifyShowing = false;
				this.finish();
				// The page is finished first, then login result 7001 is reported and an account
				// change starts with this activity as context.
				BaiduPassManager.getInstance().notifyLoginResult(this, "", 7001);
				BaiduPassManager.getInstance().changeAccount(this,null);
			} else if(forceVerify==1 && loginVerify==1) { //强制认证
				//关闭容器
				AntiAddictionManager.getInstance().getNavigator().getActionHandler().onPayResult(3014, null);
				DKContainerActivity  containerActivity = AntiAddictionManager.getInstance().getNavigator().getContainerActivity();
				if (containerActivity != null) {
					containerActivity.finish();
				}
		   }else if(forceVerify==2 && loginVerify==1) { //弱实名认证
				isVerifyShowing = false;
				this.finish();
				// Records the skip for later readers; this instance's needVerify stays as it was
				// read.
				PreferenceUtil.getInstance(this).putInt("isNeedVerify", 2);
			} else if(forceVerify==2 && loginVerify == 2) {
				// With both flags at 2 only the container is closed.
				DKContainerActivity  containerActivity = AntiAddictionManager.getInstance().getNavigator().getContainerActivity();
				if (containerActivity != null) {
					containerActivity.finish();
				}
			}
		}
	}

	private void showResultDialog() {
        // Fills the not-allow-pay dialog from the "title" and "comment" preferences; OK reports
        // 3014, clears isVerifyShowing and finishes the page.
        final Dialog dialog = ExitDialogHelper.createNotAllowPayDialog(DKVerifyActivity.this);
        Button ok = (Button) dialog.findViewById(ResourceUtil.getId(this,"bd_ok"));
        TextView titleTV = (TextView) dialog.findViewById(ResourceUtil.getId(this,"dk_dialog_tv_main"));
        TextView comment = (TextView) dialog.findViewById(ResourceUtil.getId(this,"dk_dialog_tv_main"));
        titleTV.setText(PreferenceUtil.getInstance(DKVerifyActivity.this).getString("title"));
        comment.setText(PreferenceUtil.getInstance(DKVerifyActivity.this).getString("comment"));
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AntiAddictionManager.getInstance().getNavigator().getActionHandler().onPayResult(3014, null);
                DKVerifyActivity.isVerifyShowing = false;
                DKVerifyActivity.this.finish();
            }
        });
    }

    private void showExitDialog() {
		final Dialog dialog = ExitDialogHelper.createVerifyExitDialog(this);
		Button dk_exit = (Button) dialog.findViewById(ResourceUtil.getId(this,"dk_exit"));
        Button dk_retry_verify = (Button) dialog.findViewById(ResourceUtil.getId(this,"dk_retry_verify"));
        TextView tv = (TextView) dialog.findViewById(ResourceUtil.getId(this,"content"));
        dialog.show();
        // Exit is handled by ExitClickListener with this activity and dialog; retry only dismisses
        // the dialog and leaves the verification page showing.
        dk_exit.setOnClickListener(new ExitClickListener(this,dialog));
        dk_retry_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
	}
	
	final void killAllProcesses() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		// Every other listed process is killed before this one, because killing this process ends
		// the loop.
		for (RunningAppProcessInfo procInfo : procList) {
			if (procInfo.pid != Process.myPid()) {
				Process.killProcess(procInfo.pid);
			}
		}
		
		Process.killProcess(Process.myPid());
		// Reached only if the self-kill has not yet ended the process.
		System.exit(0);
	}
	
	@Override
	public void onBackPressed() {
		// Follows onClick, except that the account-switch branch tests singleVerify == 2 and both
		// flags at 2 swallow the key. super is never called, so back never finishes the page by
		// default.
		if(forceVerify==1 && loginVerify==1 && singleVerify==1) {
			showExitDialog();
		} else if(forceVerify==1 && loginVerify==1 && singleVerify == 2) {//关闭认证界面，弹出登陆界面
			this.finish();
			isVerifyShowing = false;
			BaiduPassManager.getInstance().notifyLoginResult(this, "", 7001);
			BaiduPassManager.getInstance().changeAccount(this,null);
		}else if(forceVerify==1 && loginVerify==1) { //强制认证
			//关闭容器
			AntiAddictionManager.getInstance().getNavigator().getActionHandler().onPayResult(3014, null);
			// As in onClick, the container is checked for null here.
			DKContainerActivity  containerActivity = AntiAddictionManager.getInstance().getNavigator().getContainerActivity();
			if (containerActivity != null) {
				containerActivity.finish();
			}
	   }else if(forceVerify==2 && loginVerify==1) { //弱实名认证
			PreferenceUtil.getInstance(this).putInt("isNeedVerify", 2);
			this.finish();
			isVerifyShowing = false;
		} else if(forceVerify==2 && loginVerify == 2) {
			// Back is ignored; nothing is closed.
			return;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * 获取横竖屏方向
     */
    public String getOrientation(){
        // Returns "1" for landscape and "0" for portrait or any other value. onCreate compares the
        // string to pick a layout, and it is sent as screen_orientation.
        String orientation="0";
        int oritation = this.getResources().getConfiguration().orientation;
         switch (oritation) {
          case Configuration.ORIENTATION_LANDSCAPE:
           orientation="1";//横屏
          break;
          case Configuration.ORIENTATION_PORTRAIT:
           orientation="0";//竖屏
          break;
          default:
           orientation="0";//竖屏
          break;
         }
         
         return orientation;
        
        }
	
	/**
	 * 获取http请求地址参数
	 */
	private String buildVerifyUrlParam() {
        // Returns the URL-encoded cipher text of a JSON with SDK, device and account fields, or an
        // empty string if the JSON or the encoding fails.
        String value = "";
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {
            // ifnoaccount is first set to isSingleVerify (default 1) as text, then overwritten
            // with the same text for 1 or 2; any other value keeps the first put, e.g. 3 gives
            // "3".
            jsonObject.put("ifnoaccount",PreferenceUtil.getInstance(this).getInt("isSingleVerify",1)+"");
            int singleType = PreferenceUtil.getInstance(this).getInt("isSingleVerify",1);
            if(singleType == 1)
                jsonObject.put("ifnoaccount", "1");
            else
                if(singleType == 2)
                    jsonObject.put("ifnoaccount", "2");
            jsonObject.put("screen_orientation", getOrientation()+"");
            jsonObject.put("sdkVersion", "3.2.1");
            jsonObject.put("appid", DKSingleSDKSettings.SDK_APPID);
            jsonObject.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
            jsonObject.put("udid", DeviceIdUtil.getUdid(SdkManager.getInstance().getAppContext()));
            jsonObject.put("oauthid",
                    PreferenceUtil.getInstance(this).getString("oauthid", ""));

            jsonObject.put("tag", "302");
            // A local time string in yyyy-MM-dd HH:mm:ss form.
            jsonObject.put("time", DateUtil.format("yyyy-MM-dd HH:mm:ss"));
            jsonString = jsonObject.toString();
            logger.debug("jsonString:"+jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (jsonString!=null) {
            CipherUtil cryptoManager  = CipherUtil.getInstance();
            // init is called before each encrypt on the shared CipherUtil instance.
            cryptoManager.init();
            String encryKey=cryptoManager.encrypt(jsonString);
            try{
            	// Encoding keeps characters of the cipher text that are reserved in a query string
            	// from breaking the key parameter.
            	value = URLEncoder.encode(encryKey, "utf-8");
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
		return value;
	}
	
	
	public interface ResultListener {
	    void onResult(UserVerityData authResult);
    }
}
