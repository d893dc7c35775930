/*
 * Shows the same kind of loading popup as LoadingDialog, but inflated from the
 * "dk_custom_progress_sh" layout. It never calls setCancelable(false), so it keeps Dialog's
 * default and the back key can cancel it. setMessage sets the text and shows the dialog in one
 * step.
 */
package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 加载动画
 * 
 */
public class ShortLoadingDialog extends Dialog {

	public static final int VALUE_FIRST = 0;
	public static final int VALUE_SECOND = 1;
	private Context context;
	private TextView messageView;

	public ShortLoadingDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ShortLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "dk_custom_progress_sh"),
				null);
		messageView = (TextView) view.findViewById(ResourceUtil.getViewId(
				context, "dk_tv_loading_msg"));
		// requestWindowFeature has to come before setContentView. The message lookup above works
		// on the detached inflated view, so it can run earlier.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each call replaces the text and calls show() again.
	 */
	public void setMessage(String msg) {
		messageView.setText(msg);
		show();
	}

}
