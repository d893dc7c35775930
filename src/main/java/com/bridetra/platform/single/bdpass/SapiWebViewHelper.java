/*
 * Adds helper views to a SapiWebView: setupWebView attaches a progress bar, a no-network view and
 * a timeout view, each built or inflated with the given context. Each step is also public, so a
 * page can call one on its own; setupWebView fixes only their order.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;
import com.bridetra.platform.single.util.ResourceUtil;

public class SapiWebViewHelper {

	public static void setupWebView(final Context context, SapiWebView webView) {
		setupProgressBar(context, webView);

		setupNoNetworkView(context, webView);

		setupTimeoutView(context, webView);
	}

	public static void setupNoNetworkView(final Context context, SapiWebView webView) {
		// 无网络情况处理
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, then handed to the web view as its no-network view.
		View connectView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_login_no_network"), null);

		// 打开系统设置的监听，目前未绑定到任何控件
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			}
		};

		webView.setNoNetworkView(connectView);
	}

	public static void setupTimeoutView(final Context context, SapiWebView webView) {
		// 超时加载处理
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, then handed to the web view as its timeout view.
		View connectView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_login_time_out"), null);
		webView.setTimeoutView(connectView);
	}

	public static void setupProgressBar(final Context context, SapiWebView webView) {
		// 进度条
		try {
			// Horizontal bar spanning the full width, 2 dp high converted to pixels, placed at
			// x=0, y=0 through AbsoluteLayout parameters.
			ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.FILL_PARENT, SapiUtils.dip2px(context, 2.0F), 0, 0);
			bar.setLayoutParams(lp);

			/** 添加进度条 */
			webView.setProgressBar(bar);

		} catch (Throwable t) {
			// Any error while building the bar is logged and swallowed, so setupWebView still goes
			// on to the other two views.
			L.e(t);
		}

	}

}
