/*
 * Shows a result panel after an account has been registered or logged in. It inflates a layout
 * looked up by name and keeps references to its title, account, tip and remark labels. Both the
 * close icon and the OK button end the hosting activity, and onShow fills the labels from the
 * Bundle it receives. The view fields are assigned only in createContentView, so the listeners and
 * onShow depend on it having run first.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 帐号注册登录成功提示控制器
 */
public class AccountSuccessController extends BaseController {
    public AccountSuccessController(ControllerStack stack) {
        super(stack);
    }

    // 业务参数
    public static final String TITLE_KEY = "bundle_key_title"; // 标题
    /**
     * These are the Bundle keys read in onShow. Each value goes into its matching label unchanged,
     * so a missing key leaves that label empty.
     */
    public static final String ACCOUNT_KEY = "bundle_key_account"; // 帐号
    public static final String TIP_KEY = "bundle_key_tip"; // 提示
    public static final String REMARK_KEY = "bundle_key_remark"; // 注释

    // 视图组件
    private TextView titleText;
    private ImageView closeIcon;
    private TextView accountText;
    private TextView tipText;
    private TextView remarkText;
    private Button okButton;

    @Override
    protected View createContentView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout and view ids are resolved by resource name at runtime through ResourceUtil.
        // Each name here must therefore match a resource that exists when the app runs.
        View contentView = inflater.inflate(ResourceUtil
                .getLayoutId(getAppContext(), "bdp_view_controller_account_success_tip"), null);

        titleText = (TextView) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "txt_title"));
        closeIcon = (ImageView) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "img_close"));
        accountText = (TextView) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "txt_account"));
        tipText = (TextView) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "txt_tip"));
        remarkText = (TextView) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "txt_remark"));
        okButton = (Button) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "btn_ok"));

        return contentView;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View view) {
        // Close and OK behave the same way: neither hands back a result, and both just finish the
        // activity.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        // The base-class handling runs only after both click listeners are attached.
        super.onContentViewCreated(activity, view);
    }

    @Override
    protected void onShow(boolean onCreate, Bundle bundle) {
        // The labels are filled only on the first show and only when a bundle is given. Later
        // onShow calls, where onCreate is false, keep the text set earlier.
        if (onCreate && bundle != null) {
            titleText.setText(bundle.getString(TITLE_KEY));
            accountText.setText(bundle.getString(ACCOUNT_KEY));
            tipText.setText(bundle.getString(TIP_KEY));
            remarkText.setText(bundle.getString(REMARK_KEY));
        }

        super.onShow(onCreate, bundle);
    }
}
