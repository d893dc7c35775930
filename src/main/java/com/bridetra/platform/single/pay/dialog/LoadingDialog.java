/*
 * Shows a title-less dialog whose layout holds a single message line, on a transparent window
 * centred vertically; both constructors build the view through initView, and showMessage sets the
 * text before showing it.
 */
package com.bridetra.platform.single.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

public class LoadingDialog extends Dialog {

	private Context context;
	// 弹出窗类型
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_LOADING = 1;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * The int is handed to Dialog(Context, int), which treats it as a theme resource id.
	 */
	public LoadingDialog(Context context, int type) {
		super(context, type);
		this.context = context;
		initView();
	}

	public void initView() {

		LayoutInflater inflate = LayoutInflater.from(context);
		View mode = inflate.inflate(ResourceUtil.getLayoutId(context, "dk_custom_progress"), null);
		this.messageView = (TextView) mode.findViewById(ResourceUtil.getViewId(context, "dk_tv_loading_msg"));
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(mode);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	public void showMessage(String message) {
		messageView.setText(message);
		this.show();
	}

}
