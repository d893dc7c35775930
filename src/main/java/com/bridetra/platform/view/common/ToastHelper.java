/*
 * Inflates a toast layout, fills its account and welcome text views, and shows it near the top of
 * the screen; showToast is the long-duration, white-text shortcut for showColoredToast.
 */
package com.bridetra.platform.view.common;

import com.bridetra.platform.util.ResourceUtil;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


public class ToastHelper {
	
	public static final void showToast(Context context, String userAccount, String welcomeMsg){
		showColoredToast(context, userAccount, welcomeMsg, 0xffffffff, Toast.LENGTH_LONG);
	}
	
	public static final void showColoredToast(Context context, String userAccount, String welcomeMsg, int textColor, int duration){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View astview = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_layout_toast_view"),
				null);
		TextView accountView = (TextView) astview.findViewById(ResourceUtil.getViewId(context, "dk_tv_toast_user_account"));
		TextView welcomeView = (TextView) astview.findViewById(ResourceUtil.getViewId(context, "dk_tv_toast_user_welcome"));
		accountView.setText(userAccount);
		welcomeView.setText(welcomeMsg);
		
		// Opaque white means "keep the layout's own colour", so showToast never overrides it and
		// white itself cannot be forced here.
		if(textColor != 0xffffffff){
			welcomeView.setTextColor(textColor);
		}
		
		Toast toast = new Toast(context);
		// Top of the screen, 10 px down, centred horizontally.
		toast.setGravity(Gravity.TOP, 0, 10);
		toast.setDuration(duration);
		toast.setView(astview);
		toast.show();
	}

}
