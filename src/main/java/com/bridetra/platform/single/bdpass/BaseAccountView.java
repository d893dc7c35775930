package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

/**
 * An account page of DKAccountContainerActivity with the account title bar of its layout: the
 * title ("dk_titlebar_text") between a left part ("dk_titlebar_left", with the back button
 * "bd_login_account_back") and a right part ("dk_titlebar_right", with the close buttons
 * "dk_close" and "dk_close_container").
 */
public abstract class BaseAccountView extends BaseView {

	protected TextView titleText;
	protected View titleLeftLayout;
	protected View titleRightLayout;
	protected View backButton;
	protected View closeButton;
	protected View closeContainerButton;

	public BaseAccountView(Context context) {
		super(context);
	}

	protected void initTitleBar() {
		titleText = (TextView) findViewById(ResourceUtil.getId(mContext, "dk_titlebar_text"));
		titleLeftLayout = findViewById(ResourceUtil.getId(mContext, "dk_titlebar_left"));
		titleRightLayout = findViewById(ResourceUtil.getId(mContext, "dk_titlebar_right"));
	}

	protected void initTitleButtons() {
		backButton = findViewById(ResourceUtil.getId(mContext, "bd_login_account_back"));
		closeButton = findViewById(ResourceUtil.getId(mContext, "dk_close"));
		closeContainerButton = findViewById(ResourceUtil.getId(mContext, "dk_close_container"));
	}
}
