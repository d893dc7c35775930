/*
 * Hosts the account screens in one activity. The launching intent's account type picks the first
 * view, and a ViewStackManager built on the layout's container stacks and swaps the views after
 * that. Views reach back through getViewManager, and use showLoading and dismissLoading for a
 * shared progress dialog. The back key is routed to the manager, which decides whether to step
 * back or finish.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.ui.DKBaseActivity;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.LoadingDialog;

public class DKAccountContainerActivity extends DKBaseActivity{

	private static Logger logger = Logger.getLogger(DKAccountContainerActivity.class.getName());

	private RelativeLayout containerLayout;
	private LoadingDialog loadingDialog;
	public ViewStackManager viewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.debug("onCreate");
		// The no-title feature and the theme are applied before setContentView, because Android
		// rejects window features requested after content is added and the theme must be in place
		// when the layout inflates.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (DKSingleSDKSettings.SCREEN_ORIENT == Configuration.ORIENTATION_PORTRAIT) {
			this.setTheme(ResourceUtil.getStyleId(this, "DK_Theme_NoBackGround_NoAnimation2"));
		}else {
			this.setTheme(ResourceUtil.getStyleId(this, "DK_Theme_NoBackGround_NoAnimation"));
		}
		setContentView(ResourceUtil.getLayoutId(this, "dk_account_container"));

		containerLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "viewcontainer"));
		loadingDialog = new LoadingDialog(this);

		Intent intent = getIntent();
		viewManager = new ViewStackManager(this, containerLayout);

		// A missing extra reads as -1. Any value that matches none of the five constants finishes
		// the activity before a view is shown.
		int accountType = intent.getIntExtra(AccountManager.ACCOUNT_TYPE_EXTRA, -1);
		ViewType viewType = null;
		if (accountType == AccountManager.TYPE_DEFAULT) {
			viewType = ViewType.VT_Accountlogin;
		} else if (accountType == AccountManager.TYPE_LOGIN) {
			viewType = ViewType.VT_AccountForgetPwd;
		} else if (accountType == AccountManager.TYPE_REGISTER) {
			viewType = ViewType.VT_AccountPhoneFastReg;
		} else if (accountType == AccountManager.TYPE_RESET) {
			viewType = ViewType.VT_AccountModifyPwd;
		} else if (accountType == AccountManager.TYPE_ACCOUNT_CONTAINER) {
			viewType = ViewType.VT_AccountReg;
		} else {
			finish();
			return;
		}
		viewManager.showView(viewType, intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default finish never runs; the manager finishes the
		// activity itself when the stack has nothing left to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			viewManager.onBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 隐藏加载窗口
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// 显示加载窗口
	public void showLoading(String message) {
		// If the dialog is already showing, the call does nothing and the new message is not
		// applied.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.setMessage(message);
			loadingDialog.show();
		}
	}

	/**
	 * 获取加载窗口
	 */
	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	public ViewStackManager getViewManager() {
		return viewManager;
	}
}
