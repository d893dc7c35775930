/*
 * A dialog that shows a progress layout with one message line; showMessage sets the text and then
 * shows it, and the dialog cannot be dismissed with the back key or an outside touch.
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
 * 显示带有文字的全局提示Dialog
 * 
 * 
 */
public class LoadingDialog extends Dialog {

	private TextView messageView;

	private Context context;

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
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(ResourceUtil.getLayout(context, "dk_custom_progress"), null);
		messageView = (TextView) v.findViewById(ResourceUtil.getId(context, "dk_tv_loading_msg"));

		// The title feature must be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(v);

		// A transparent window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		setCancelable(false);
	}

	public void showMessage(String message) {
		messageView.setText(message);
		show();
	}
}
