/*
 * Shows a centered, title-less loading popup with a transparent background and one message line,
 * built from the "dk_custom_progress" layout. Because it cannot be cancelled by the user, the
 * caller has to dismiss it.
 */
package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 加载动画框
 * 
 */
public class LoadingDialog extends Dialog {

	private Context context;

	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "dk_custom_progress"), null);
		messageView = (TextView) view.findViewById(ResourceUtil.getViewId(
				context, "dk_tv_loading_msg"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		setCancelable(false);
	}

	/**
	 * Callers show the dialog through this method, which sets the text and then calls show().
	 */
	public void setMessage(String msg) {
		messageView.setText(msg);
		show();
	}

}
