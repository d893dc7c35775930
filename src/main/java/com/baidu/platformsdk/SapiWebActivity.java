/*
 * Hosts a SapiWebView that shows one of three account pages, chosen by an int extra, for the
 * account SessionManager currently holds: password change, mobile binding or mobile rebinding.
 * onCreate reads the action through unregisterWatcher, builds the title bar and calls
 * onLoginFinished, which shows a loader and starts a PassportSdkComponent task. The task's onStart
 * builds the web view and adds it to the content frame through registerWatcher. It then loads the
 * chosen page with the account's bduss through onPassportInvalid. The end of each flow differs: a
 * password change clears the session and logs out, a mobile bind fetches user info to mark the
 * account verified, and any other finish just closes.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.MessageToaster;
import com.baidu.bdgame.sdk.core.PassportSdkComponent;
import com.bridetra.platform.single.util.ResourceUtil;
import com.baidu.bdgame.sdk.core.SessionManager;
import com.baidu.bdgame.sdk.core.ToastUtil;
import com.baidu.bdgame.sdk.core.UserAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.ChangePwdCallback;
import com.baidu.sapi2.SapiWebView.OnBackCallback;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

@SuppressLint("NewApi")
public class SapiWebActivity extends LoginWatchActivity implements View.OnClickListener {

    /**
     * Action codes carried in the ACTION extra; onPassportInvalid maps each one to a page and a
     * title, and any other value gets an empty title and no page.
     */
    public static final int ACTION_MODIFY_PWD = 0;
    public static final int ACTION_BIND_MOBILE = 1;
    public static final int ACTION_REBIND_MOBILE = 2;
    private static final String ACTION_EXTRA = "ACTION";
    protected LayoutInflater inflater;
    private int action;
    private FrameLayout titleFrame;
    private FrameLayout contentFrame;
    private MessageToaster loader;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    /**
     * Null until the passport task's onStart creates it, which is why goBackOrFinish checks for
     * null.
     */
    private SapiWebView webView;

    public SapiWebActivity() {
        // The default used when the intent carries no action; unregisterWatcher falls back to the
        // same value.
        action = ACTION_MODIFY_PWD;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getBaseContext(), "bdp_transparent"));
        setContentView(ResourceUtil.getLayoutId(getBaseContext(), "bdp_paycenter_web_frame"));
        ActivityUtil.setup(this);
        inflater = LayoutInflater.from(this);
        titleFrame = (FrameLayout) this.findViewById(ResourceUtil.getViewId(this, "bdp_paycenter_title_frame"));
        loader = new MessageToaster(this);
        // Must run before the task starts, because onPassportInvalid and the web view's finish
        // callback both read action.
        unregisterWatcher();
        setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.overridePendingTransition(0, 0);
        onLoginFinished();
    }

    /**
     * 从bundle中读取参数.
     */
    private void unregisterWatcher() {
        action = getIntent().getIntExtra(ACTION_EXTRA, ACTION_MODIFY_PWD);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
    }

    /**
     * No title text is set here; onPassportInvalid sets it once the page is chosen.
     */
    private void setupTitleBar(int orientation) {
        int resLayout = ResourceUtil.getLayoutId(this, "bdp_paycenter_title_web");
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(resLayout, null), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backButton = (ImageView) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_btn_back"));
        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_iv_close"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_tv_title"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * 将 webview 加载到 contentFrame 中
     */
    private void registerWatcher() {
        contentFrame = (FrameLayout) findViewById(ResourceUtil.getViewId(getBaseContext(), "bdp_paycenter_content_frame"));
        contentFrame.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 按 action 加载修改密码或绑定手机页面，未登录时退出
     */
    private void onPassportInvalid() {
        Handler l = new Handler(getMainLooper());
        l.postDelayed(new Runnable() {

            @Override
            public void run() {
                UserAccount userAccount = SessionManager.getInstance().getAccount();
                // With no account, or an empty bduss, there is nothing to load, so the activity
                // closes instead.
                if (userAccount == null || TextUtils.isEmpty(userAccount.getBduss())) {
                    finish();
                    return;
                }
                String bduss = userAccount.getBduss();
                switch (action) {
                    case ACTION_BIND_MOBILE:
                        // Binding and rebinding both use loadBindWidget and differ only in the
                        // BindWidgetAction, and their titles come from that enum's name.
                        webView.loadBindWidget(BindWidgetAction.BIND_MOBILE, bduss);
                        titleView.setText(BindWidgetAction.BIND_MOBILE.getName());
                        break;
                    case ACTION_MODIFY_PWD:
                        webView.loadModifyPwd(bduss);
                        // setText receives a string resource id here, so the title text is
                        // resolved from resources.
                        titleView.setText(ResourceUtil.getStringId(SapiWebActivity.this, "bdp_account_pwd_modify_title"));
                        break;
                    case ACTION_REBIND_MOBILE:
                        webView.loadBindWidget(BindWidgetAction.REBIND_MOBILE, bduss);
                        titleView.setText(BindWidgetAction.REBIND_MOBILE.getName());
                        break;
                    default:
                        titleView.setText("");
                        break;
                }
            }
        }, 50);
    }

    private void onLoginFinished() {
        PassportSdkComponent component = new PassportSdkComponent(this) {

            @Override
            protected void onResult(Context context, int resultCode, String resultDesc) {
                ToastUtil.show(context, resultDesc);
                loader.dismiss();
            }

            @Override
            protected void onStart(Context context) {
                // Order matters: the web view must exist before registerWatcher adds it and before
                // the delayed load in onPassportInvalid uses it.
                initWebView();
                registerWatcher();
                onPassportInvalid();
                loader.dismiss();
            }
        };
        // Shown before the task starts; onResult dismisses it if the task reports a result, and
        // onStart dismisses it once the page is scheduled.
        loader.show(null);
        BdGameApi.startTask(SapiWebActivity.this, component);
    }

    private void initWebView() {
        webView = new SapiWebView(this);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, SapiUtils.dip2px(this, 2), 0,
                0);
        progressBar.setLayoutParams(layoutParams);
        webView.setProgressBar(progressBar);

        webView.setOnBackCallback(new OnBackCallback() {
            @Override
            public void onBack() {
                goBackOrFinish();
            }
        });
        webView.setOnFinishCallback(new OnFinishCallback() {

            @Override
            public void onFinish() {
                // Only the bind-mobile flow checks the outcome before closing; every other action
                // reaches the plain finish below.
                if (action == ACTION_BIND_MOBILE) {
                    final UserAccount userAccount = SessionManager.getInstance().getAccount();
                    // Without a usable account the callback returns without calling finish, so the
                    // page stays open.
                    if (userAccount == null || TextUtils.isEmpty(userAccount.getBduss())) {
                        return;
                    }
                    SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallback() {

                        // A separate loader for the user-info request, shown in onStart and
                        // dismissed in onFinish.
                        MessageToaster toaster = new MessageToaster(SapiWebActivity.this);

                        @Override
                        public void onSuccess(GetUserInfoResult getUserInfoResult) {
                            // A non-empty secureMobile in the fetched info is the sign that
                            // binding took effect, so only then is the session's account marked
                            // verified.
                            if (getUserInfoResult == null || TextUtils.isEmpty(getUserInfoResult.secureMobile)) {
                                return;
                            }

                            userAccount.setVerified(true);
                        }

                        @Override
                        public void onStart() {
                            toaster.show(null);
                        }

                        @Override
                        public void onFinish() {
                            toaster.dismiss();
                            // The activity closes here, when the request reports finish, rather
                            // than in onSuccess or onFailure.
                            finish();
                        }

                        @Override
                        public void onFailure(GetUserInfoResult getUserInfoResult) {

                        }

                        @Override
                        public void onBdussExpired(GetUserInfoResult getUserInfoResult) {

                            // An expired bduss ends the session: listeners are told, and the passport
                            // and the current account are logged out.
                            SessionManager.getInstance().notifyCallback(SapiWebActivity.this, "baidu password modified.");
                            SapiAccountManager.getInstance().logout();
                            BdGameApi.logoutCurrentAccount(SapiWebActivity.this);
                        }
                    }, userAccount.getBduss());

                    // Returning here keeps the plain finish below from closing the activity before
                    // the user-info request completes.
                    return;
                }

                finish();
            }
        });
        webView.setChangePwdCallback(new ChangePwdCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(SapiWebActivity.this, ResourceUtil.getStringId(SapiWebActivity.this, "bdp_account_pwd_modify_pass_success"));
                // A password change invalidates the session, so it is cleared before logging out
                // the passport and the current account.
                BdGameApi.clearSessionAsync(SapiWebActivity.this, new Callback2() {

                    @Override
                    public void onResult(int resultCode, String resultDesc, Object userData) {
                        // Runs whatever resultCode the session clear reports, so the notify,
                        // logout and close happen even when clearing fails.
                        SessionManager.getInstance().notifyCallback(SapiWebActivity.this, "baidu password modified.");
                        SapiAccountManager.getInstance().logout();
                        BdGameApi.logoutCurrentAccount(SapiWebActivity.this);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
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
        // including before onStart has created the web view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a Context that is not an Activity; nothing is
     * returned to the caller.
     */
    public static void start(Context context, int action) {
        Intent intent = new Intent(context, SapiWebActivity.class);
        intent.putExtra(ACTION_EXTRA, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public ControllerStack getController() {
        // This screen hosts no ControllerStack, so it returns null.
        return null;
    }

}
