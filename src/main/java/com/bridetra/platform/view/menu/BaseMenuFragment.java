/*
 * Base for platform menu fragments: it keeps the context and an inflater, and points DialogManager
 * at the current activity at construction time. initFooter fills a customer-service footer whose
 * phone number and logo both dial the service number when clicked.
 */
package com.bridetra.platform.view.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.ui.manager.OverlayManager;
import com.bridetra.platform.util.DeviceInfo;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ResourceUtil;

public abstract class BaseMenuFragment extends Fragment {
	protected LayoutInflater inflater;

	protected Context context;

	/**
	 * DialogManager gets whatever activity is current when the fragment is constructed.
	 */
	public BaseMenuFragment(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		DialogManager.getDialogInstance().setActivity(
				DkPlatformManager.getInstance().getCurrentActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 初始化底部的客服电话栏
	 * 
	 * @param view
	 */
	public void initFooter(View view) {
		// The given view must contain both ids. The shown number comes from the "servicephonenum"
		// preference and falls back to a string resource when that is empty; getString needs the
		// fragment to be attached. The logo is made clickable only while the overlay is not
		// showing.
		TextView tvPhoneNum = (TextView) view.findViewById(ResourceUtil
				.getViewId(context, "tv_customer_number"));

		View mBaiduLogo = view.findViewById(ResourceUtil.getViewId(context,
				"dk_layout_baidu_logo"));
		String number = "";
		String customer = getString(ResourceUtil.getStringId(context,
				"dk_customer_service_title"));
		number = DkPreferences.getInstance(context).getString("servicephonenum");
		if ("".equals(number)) {
			number = getString(ResourceUtil.getStringId(context,
					"dk_customer_service_number"));
		}
		tvPhoneNum.setText(Html.fromHtml(customer
				+ "<Html>" + "<font color = '#0066cc'>" + number
				+ "</font><Html>"));
		
		tvPhoneNum.setOnClickListener(clickListener);
		if (!OverlayManager.getInstance().isShowing()) {
			mBaiduLogo.setOnClickListener(clickListener);
		}
	}

	/**
	 * Reads the preference again at click time, so a later change is used; its fallback,
	 * dk_custom_service_dialnum, differs from the resource the footer displays.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String number = "";
			number = DkPreferences.getInstance(context).getString("servicephonenum");
			if ("".equals(number)) {
				number = getString(ResourceUtil.getStringId(context,
						"dk_custom_service_dialnum"));
			}
			DeviceInfo.dialPhone(context, number);
		}
	};

}
