package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

/**
 * An account page with the account screens' header (title, back and close buttons, the account
 * tabs) and the customer-service line at its bottom; the page finds them in initHeader and
 * initCustomerServiceOthers.
 */
public abstract class CustomerServiceView extends BaseView {

	protected FrameLayout headLayout;
	protected TextView titleText;
	protected ImageView closeButton;
	protected ImageButton backButton;
	protected View closeContainer;
	protected LinearLayout baiduTitleLayout;
	protected TextView baiduAccountText;
	protected LinearLayout baiduAccountLine;
	protected LinearLayout otherAccountLine;
	protected LinearLayout bottomLayout;
	protected TextView customerServiceText;

	public CustomerServiceView(Context context) {
		super(context);
	}

	/** Finds the header's views. */
	protected abstract void initHeader();

	/** Finds the bottom line's views (customer service). */
	protected abstract void initCustomerServiceOthers();

	/** The id of a view of the page's layout. */
	public int getIdRes(String name) {
		return ResourceUtil.getViewId(mContext, name);
	}
}
