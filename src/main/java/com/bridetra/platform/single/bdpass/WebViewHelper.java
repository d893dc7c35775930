/*
 * Prepares a SapiWebView for the account pages by giving it three helper views: a thin progress
 * bar, a page shown when there is no network, and a page shown on timeout. Each view is inflated
 * or built from the given context and passed to the web view's matching setter.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;
import com.bridetra.platform.single.util.ResourceUtil;

public class WebViewHelper {

    public static void initWebView(final Context context, SapiWebView webView) {

        bindProgressBar(context, webView);
        bindNoNetworkView(context, webView);
        bindTimeoutView(context, webView);
    }

    public static void bindNoNetworkView(final Context context, SapiWebView webView) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root gets no parent layout params.
        View noNetworkView = inflate.inflate(ResourceUtil.getLayoutId(context, "dk_login_no_network"), null);

        OnClickListener clickListener = new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        };

        webView.setNoNetworkView(noNetworkView);
    }

    public static void bindTimeoutView(final Context context, SapiWebView webView) {

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View timeoutView = inflate.inflate(ResourceUtil.getLayoutId(context, "dk_login_time_out"), null);
        webView.setTimeoutView(timeoutView);
    }

    public static void bindProgressBar(final Context context, SapiWebView webView) {

        // Any error while building or attaching the bar is swallowed, so the page still loads
        // without one.
        try {
            // A horizontal bar 2 dp tall, placed at the top left and as wide as its parent through
            // AbsoluteLayout params.
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
                    SapiUtils.dip2px(context, 2), 0, 0);
            progressBar.setLayoutParams(lp);
            webView.setProgressBar(progressBar);
        } catch (Throwable e) {
            // do nothing
        }
    }

}
