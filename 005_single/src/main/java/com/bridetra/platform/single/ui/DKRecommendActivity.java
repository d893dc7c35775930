/*
 * Hosts a container of switchable views run by a ViewController, picks the first view from the
 * launching intent's extras, and sends the back key through the controller's view stack. onCreate
 * must run first, because it creates the controller, the container and the loading dialog that the
 * other methods use. showLoading and dismissLoading toggle that one shared dialog. setWebView
 * stores the WebView whose history the back key can walk. On destroy the dialog is closed and a
 * RecommendMainView on top of the stack is told to clear its data.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.controller.UiEventType;
import com.bridetra.platform.single.controller.ViewController;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.ui.view.H5ProgressDialog;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.DisplayUtil;
import com.bridetra.platform.single.view.BaseView;

public class DKRecommendActivity extends DKBaseActivity {
	private ViewController viewController;
	private RelativeLayout viewContainer;
	private WebView webView;
	private H5ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "dk_recommend_container"));
		viewContainer = (RelativeLayout) findViewById(ResourceUtil.getId(this,
				"viewcontainer"));
		viewController = new ViewController();
		loadingDialog = new H5ProgressDialog(this);
		// Binding the controller to this activity and the container has to happen before any
		// showView call below.
		viewController.init(this, viewContainer);
		// getExtras() may return null; then neither value is read.
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		//下载管理和已升级游戏页面二合一
		String downloadManager=data != null ? (String) data.get("download_manager") : null;
		String resevedurlmode=data != null ? (String) data.get("resevedurl_mode") : null;
		RelativeLayout.LayoutParams mLayoutParams;
		// Only when no resevedurl_mode is given does the container get a 20 dp margin on all four
		// sides, converted to pixels first.
		if(TextUtils.isEmpty(resevedurlmode)){
		mLayoutParams=(RelativeLayout.LayoutParams) viewContainer.getLayoutParams();
		int resourceValue=DisplayUtil.dip2px(this, 20);
		mLayoutParams.setMargins(resourceValue, resourceValue, resourceValue, resourceValue);
		viewContainer.setLayoutParams(mLayoutParams);
		}
		
		
		// download_manager wins over resevedurl_mode. Both known values open the same
		// upgrade-manager view and pass the value on as its mode. Any other value falls through to
		// the later checks.
		if(downloadManager!=null&&downloadManager.equals("DownloadManagement")){
			viewController.showView(ViewType.VT_ApkUpgradeManagerView,"DownloadManagement");
		}else if(downloadManager!=null&&downloadManager.equals("InstalledUpgrade")){
			viewController.showView(ViewType.VT_ApkUpgradeManagerView,"InstalledUpgrade");
		}else if(!TextUtils.isEmpty(resevedurlmode)){
			viewController.showView(ViewType.VT_RESEVEDURLView, intent);
		}else{
		viewController.showView(ViewType.VT_RecommendMainView, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is handled in this order: pop a stacked view, let a lone
			// RecommendMainView handle it, step back in the registered WebView, or finish.
			// Returning true consumes the key on every path.
			if (viewController.getViewStack().size() > 1) {
				viewController.handleEvent(UiEventType.ET_BackToLastView, (Object) null);
			} else {
				if (viewController.currentView instanceof RecommendMainView) {
					viewController.currentView.onBackwards();
				} else {
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void dismissLoading() {
 
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (DKRecommendActivity.this != null) {
				loadingDialog.dismiss();
			}
		}	 
	}

	public void showLoading() {
	 
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			if (DKRecommendActivity.this != null) {
				loadingDialog.show();
			}
		}
	}

	public ViewController getViewController() {
		return viewController;
	}

	public void setWebView(WebView h5) {
		webView = h5;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		// Only a RecommendMainView on top has its data cleared; other top views are left alone.
		BaseView view = viewController.getTopView();
		if (view instanceof RecommendMainView) {
			RecommendMainView rmv = (RecommendMainView) view;
			rmv.cleanViewData();
		}
	}
}
