/*
 * A message dialog like LoadingDialog, but built from the dk_custom_progress_sh layout and left
 * cancelable, since it does not call setCancelable; showMessage sets the text and shows it.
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

public class ShadowLoadingDialog extends Dialog {

	public final static int STYLE_DEFAULT = 0;
	public final static int STYLE_SHADOW = 1;

	private TextView messageView;

	private Context context;

	public ShadowLoadingDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ShadowLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public void initView() {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(ResourceUtil.getLayout(context, "dk_custom_progress_sh"), null);
		messageView = (TextView) v.findViewById(ResourceUtil.getId(context, "dk_tv_loading_msg"));

		// Must come before setContentView, which would otherwise make the window reject the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(v);

		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the Dialog default, so the back key can still cancel the dialog.
		return super.onKeyDown(keyCode, event);
	}

	public void showMessage(String message) {
		messageView.setText(message);
		show();
	}
}
