/*
 * Builds a non-cancelable dialog with no title and a transparent background, centered vertically,
 * from a layout that holds a message text view; setMessage updates that text and shows the dialog.
 */
package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

public class CustomProgressDialog extends Dialog{
	
	private Context context;
	private TextView messageView;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_THEMED = 1;
	
	public CustomProgressDialog(Context context){
		super(context);
		this.context = context;
		initView();
	}
	
	public CustomProgressDialog(Context context,int theme){
		super(context,theme);
		this.context = context;
		initView();
	}
	
	/**
	 * The title feature is requested before setContentView, as Android requires. messageView is
	 * found on the inflated view, so it is ready even before the content is attached.
	 */
	public void initView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_custom_progress"), null);
		messageView = (TextView) loadView.findViewById(ResourceUtil.getIdRes(context, "dk_tv_loading_msg"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(loadView);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		setCancelable(false);
	}
	
	/**
	 * Both sets the text and shows the dialog, so callers need no separate show call.
	 */
	public void setMessage(String message){
		messageView.setText(message);
		show();
	}
}
