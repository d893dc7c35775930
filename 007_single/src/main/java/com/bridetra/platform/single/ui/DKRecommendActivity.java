/*
 * Hosts the recommendation screens in one activity, whose ViewNavigator swaps views inside the
 * container layout. The "download_manager" launch extra picks the first view: the upgrade manager
 * in one of two modes, or the main recommend view. The back key walks back through the navigator's
 * view stack, then falls to the root view, the attached WebView's history, or finishing the
 * activity. Views call showLoading and dismissLoading to drive the shared dialog, and setWebView
 * to attach a WebView. On destroy the dialog is closed and the root recommend view clears its
 * data.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewNavigator;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.ui.view.LoadingDialog;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

/**
 * 
 * Class name: DKRecommendActivity.java Class description: 联运SDK 推荐页面
 * 
 */
public class DKRecommendActivity extends DKBaseActivity {
	private RelativeLayout containerLayout;
	private ViewNavigator viewNavigator;
	private LoadingDialog loadingDialog;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this has to stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceUtil.getLayoutId(this,
				"dk_recommend_container"));

		containerLayout = (RelativeLayout) findViewById(ResourceUtil
				.getViewId(this, "viewcontainer"));
		viewNavigator = new ViewNavigator();
		loadingDialog = new LoadingDialog(this);
		// The navigator must be bound to the container before any showView call below.
		viewNavigator.init(this, containerLayout);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launch intent may carry no extras; then the bundle is null and no label is read.
		String labelVaule = bundle != null ? (String) bundle.get("download_manager") : null;
		// Only the two exact labels open the upgrade manager, passing the label as its mode. Any
		// other label, or none, opens the main view with the whole launch intent.
		if(labelVaule != null && labelVaule.equals("DownloadManagement")){
			viewNavigator.showView(ViewType.VT_ApkUpgradeManagerView, "DownloadManagement");
		}else if(labelVaule != null && labelVaule.equals("InstalledUpgrade")){
			viewNavigator.showView(ViewType.VT_ApkUpgradeManagerView, "InstalledUpgrade");
		}else{
			viewNavigator.showView(ViewType.VT_RecommendMainView, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With more than one view stacked, back pops to the previous view.
			if (viewNavigator.getViewStack().size() > 1) {
				viewNavigator.handleEvent(EventType.ET_BackToLastView, null);
			} else {
				// A lone main recommend view handles back itself; the activity does not finish
				// here.
				if (viewNavigator.currentView instanceof RecommendMainView) {
					BaseView baseView = viewNavigator.currentView;
					baseView.onBackwards();
				} else {
					if(webView != null&& webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
				}
			}

			// Back is consumed in every branch, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void dismissLoading() {
		// The isShowing check makes repeated calls harmless.
		if (loadingDialog != null && this!=null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showLoading() {
		if (loadingDialog != null && this!=null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public ViewNavigator getViewNavigator() {
		return viewNavigator;
	}
	
	/**
	 * Once set, back on a lone view other than the main view first steps through this WebView's
	 * history.
	 */
	public void setWebView(WebView webView){
		this.webView = webView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window.
		dismissLoading();
		BaseView rootView = viewNavigator.getRootView();
		if (rootView instanceof RecommendMainView) {
			((RecommendMainView) rootView).cleanViewData();
		}
	}
}
