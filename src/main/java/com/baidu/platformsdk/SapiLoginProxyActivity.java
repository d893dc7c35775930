/*
 * Shows a full-window page that hosts a SapiWebView for a login-proxy URL, and returns RESULT_OK
 * to its caller only when that web login succeeds. start packs the title and URL into the intent.
 * onCreate reads them back, builds the title bar and then runs a PassportSdkComponent task, whose
 * onStart creates the web view, attaches it to the content frame and loads the URL. A loader is
 * shown before the task starts and around the page load. The title-bar buttons and the page's own
 * back and finish callbacks all lead to goBackOrFinish or finish.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.bdgame.sdk.core.ActivityUtil;
import com.baidu.bdgame.sdk.core.BdGameApi;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.MessageToaster;
import com.baidu.bdgame.sdk.core.PassportSdkComponent;
import com.bridetra.platform.single.util.ResourceUtil;
import com.baidu.bdgame.sdk.core.ToastUtil;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.OnBackCallback;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.utils.SapiUtils;

@SuppressLint("NewApi")
public class SapiLoginProxyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by start and readExtras; a caller that builds its own intent must
     * use these same keys.
     */
    public static final String ACTION_TITLE_EXTRA = "EXTRA_ACTION_TITLE";
    public static final String ACTION_URL_EXTRA = "EXTRA_ACTION_URL";
    private String title;
    private String url;
    protected LayoutInflater inflater;
    private FrameLayout titleFrame;
    private FrameLayout contentFrame;
    private MessageToaster loader;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    /**
     * Stays null until the passport task's onStart builds it, so any use outside that path must
     * tolerate null.
     */
    private SapiWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getBaseContext(), "bdp_transparent"));
        this.setContentView(ResourceUtil.getLayoutId(getBaseContext(), "bdp_paycenter_web_frame"));
        ActivityUtil.setup(this);
        inflater = LayoutInflater.from(this);
        titleFrame = (FrameLayout) this.findViewById(ResourceUtil.getViewId(this, "bdp_paycenter_title_frame"));
        loader = new MessageToaster(this);
        // Must run before setupTitleBar, which copies title into the title view.
        readExtras();
        setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Passing 0, 0 turns off the window transition animation when this activity opens.
        this.overridePendingTransition(0, 0);
        initCallback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title frame is rebuilt on each configuration change, so the buttons are looked up
        // again and their listeners rebound, because the old views are removed.
        setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
    }

    /**
     * 从bundle中读取参数.
     */
    private void readExtras() {
        // Either value is null when the caller did not supply it; a null title leaves the title
        // view empty, and the URL goes to loadLoginProxy unchanged.
        this.title = getIntent().getStringExtra(ACTION_TITLE_EXTRA);
        this.url = getIntent().getStringExtra(ACTION_URL_EXTRA);
    }

    private void setupTitleBar(int orientation) {
        int resLayout = ResourceUtil.getLayoutId(this, "bdp_paycenter_title_web");
        // Clearing first keeps exactly one inflated title bar in the frame across repeated calls.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(resLayout, null), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // These lookups run on the activity after inflation, so they find the views just added to
        // titleFrame.
        backButton = (ImageView) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_btn_back"));
        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_iv_close"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_tv_title"));
        titleView.setText(title);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initCallback() {
        // The web view is built only after the passport task reports start; until then webView is
        // null, so the back button simply finishes the activity if tapped before onStart runs.
        PassportSdkComponent component = new PassportSdkComponent(this) {

            @Override
            protected void onResult(Context context, int resultCode, String resultDesc) {
                ToastUtil.show(context, resultDesc);
                loader.dismiss();
            }

            @Override
            protected void onStart(Context context) {
                initWebView();
                attachWebView();
                loadProxyPage();
                loader.dismiss();
            }
        };
        // Shown before the task starts; it is dismissed in both onResult and onStart.
        loader.show(null);
        BdGameApi.startTask(SapiLoginProxyActivity.this, component);
    }

    private void initWebView() {
        webView = new SapiWebView(this);
        // A horizontal bar 2 dp high, as wide as the web view and placed at x 0, y 0, handed to
        // the web view to show page-load progress.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, SapiUtils.dip2px(this, 2), 0,
                0);
        progressBar.setLayoutParams(layoutParams);
        webView.setProgressBar(progressBar);

        webView.setOnBackCallback(new OnBackCallback() {
            @Override
            public void onBack() {
                // Uses the same back-or-finish rule as the title bar's back button.
                goBackOrFinish();
            }
        });
        webView.setOnFinishCallback(new OnFinishCallback() {

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    /**
     * 将 webview 加载到 contentFrame 中
     */
    private void attachWebView() {
        contentFrame = (FrameLayout) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_content_frame"));
        contentFrame.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 加载代理 sdk 的登录 URI
     */
    private void loadProxyPage() {
        // Posting through a main-looper Handler delays the load by 50 ms and runs it on the UI
        // thread after the current onStart call has returned.
        Handler l = new Handler(getMainLooper());
        l.postDelayed(new Runnable() {

            @Override
            public void run() {
                webView.loadLoginProxy(new SapiCallback<LoginResult>() {

                    @Override
                    public void onStart() {
                        loader.show(null);
                    }

                    @Override
                    public void onFinish() {
                        loader.dismiss();
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only success sets RESULT_OK; closing, backing out or failure leave the
                        // default RESULT_CANCELED for the caller.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(LoginResult loginResult) {
                        // Failure shows the result message and closes without setting a result.
                        ToastUtil.show(SapiLoginProxyActivity.this, loginResult.getResultMsg());
                        finish();
                    }
                }, url);
            }
        }, 50);
    }

    @Override
    public void onClick(View view) {
        // The buttons are compared by identity with the views bound in the latest setupTitleBar
        // call.
        if (view == closeButton) {
            finish();
        } else if (view == backButton) {
            goBackOrFinish();
        }
    }

    /**
     * 当 webView 能返回时执行后退，否则退出当前Activity
     */
    private void goBackOrFinish() {
        // Steps back through page history while there is any; otherwise it closes the activity,
        // including before the web view exists.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Launches for a result, so the caller's onActivityResult receives RESULT_OK under reqCode
     * after a successful login.
     */
    public static void start(Activity context, String title, String url, int reqCode) {
        Intent intent = new Intent(context, SapiLoginProxyActivity.class);
        intent.putExtra(ACTION_TITLE_EXTRA, title);
        intent.putExtra(ACTION_URL_EXTRA, url);
        context.startActivityForResult(intent, reqCode);
    }
}
