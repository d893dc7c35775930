/*
 * A non-cancelable, untitled dialog with a transparent background that shows a custom progress
 * layout centred vertically; showMessage sets its text and shows it, and since back presses can't
 * close it, callers must dismiss it.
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
 *
 * <p>
 * Description:自定义加载中提示(带loading)
 * </p>
 */
public class LoadingDialog extends Dialog {
	private Context context;
	private TextView messageView;
	public final static int MODE_DEFAULT = 0;
	public final static int MODE_ALTERNATE = 1;

	// 构造函数
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.initView();
	}

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}

	public void initView() {
		// 调用LayoutInflater实例化布局文件的View对象
		View customView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "dk_custom_progress"), null);
		messageView = (TextView) customView
				.findViewById(ResourceUtil.getId(context,
						"dk_tv_loading_msg"));
		// 去掉标题栏并设置内容视图为自定义的View
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Follows requestWindowFeature because features must be requested before content is set;
		// both constructors run initView, so messageView exists before showMessage.
		this.setContentView(customView);
		// 设置窗口背景为透明，否则会出现白色背景框
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// 设置加载内容显示在垂直居中显示
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		this.setCancelable(false);
	}

	public void showMessage(String message) {
		messageView.setText(message);
		this.show();
	}
}
