/*
 * Hosts the recommendation views inside a container run by a ViewStackManager. onCreate picks the
 * first view from the intent's "download_manager" extra. The two known values open the APK upgrade
 * manager view with that value, and anything else opens the recommend main view with the whole
 * intent. The back key is handled in order: pop the stack, let the main view handle it, step back
 * in the web view set through setWebView, or finish. A loading dialog is shown and hidden on
 * request and dismissed on destroy.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewStackManager;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.ui.view.LoadingDialog;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.view.BaseView;

/**
 * 推荐界面所对应的Activity
 *
 */
public class DKRecommendActivity extends DKBaseActivity {
	private RelativeLayout container;//view容器
	private ViewStackManager viewManager;
	private LoadingDialog loadingDialog;
	/**
	 * Null until setWebView is called; while null, a back press that reaches the web view step
	 * finishes the activity.
	 */
	private WebView webView;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.getLayoutId(this, "dk_recommend_container"));
        
		container = (RelativeLayout)findViewById(R.getViewId(this, "viewcontainer"));
		viewManager = new ViewStackManager();
        loadingDialog = new LoadingDialog(this);
		// The manager gets this activity and the container before any switchView call uses it.
		viewManager.init(this,container);
		Intent intent = getIntent();
		// getExtras may be null when the intent carries no extras, and no value is read then;
		// "download_manager" must hold a String or the cast fails.
		Bundle bundle = intent.getExtras();
		String isDownloadManagementView = bundle == null ? null : (String) bundle.get("download_manager");
		if(isDownloadManagementView != null && isDownloadManagementView.equals("DownloadManagement")){
			viewManager.switchView(ViewType.VT_ApkUpgradeManagerView,"DownloadManagement");
		}
		else if(isDownloadManagementView != null && isDownloadManagementView.equals("InstalledUpgrade")){
			viewManager.switchView(ViewType.VT_ApkUpgradeManagerView,"InstalledUpgrade");
		}
		else{
			viewManager.switchView(ViewType.VT_RecommendMainView, intent);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With more than one view stacked, back returns to the previous one. Every back branch
			// returns true, so the system never sees the key.
			if(viewManager.getViewStack().size() > 1){ //返回上一个View
				viewManager.handleEvent(EventType.ET_BackToLastView, null);
			}else if(viewManager.currentView instanceof RecommendMainView){ //当前为推荐主界面时，由其处理返回
				viewManager.currentView.onBackwards();
	        }else{
	        	if(webView!=null && webView.canGoBack()){
	        		webView.goBack();
	        	}else{
	        		finish();
	        	}
	        }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏等待框
	 */
	public void dismissLoading() {
		// The isShowing checks make repeated dismiss or show calls do nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
	        if (this != null) {
	        	loadingDialog.dismiss();
	        }
		}
	}

	/**
	 * 显示等待框
	 */
	public void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
	        if (this != null) {
	            loadingDialog.show();
	        }
		}
	}
	/**
	 * 用于获取当前Activity的ViewManager
	 */
	public ViewStackManager getViewManager(){
		return viewManager;
	}
	
	public void setWebView(WebView webView){
		this.webView = webView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		BaseView currentView = viewManager.getCurrentView();
		// Only the recommend main view gets cleanViewData; any other current view is left as is.
		if (currentView instanceof RecommendMainView) { // 当前为推荐主界面时，做清理工作
			((RecommendMainView) currentView).cleanViewData();
		}
	}

}
