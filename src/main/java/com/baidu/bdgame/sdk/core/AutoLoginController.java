/*
 * Drives the automatic sign-in screen shown on a controller stack. One of three entry points fills
 * the inflated view: loginWithAccount with a stored Passport, startSsoLogin, or an outside caller
 * using showLoadingState and showAccountInfo. The work each one starts is kept in pendingTask or
 * loginManager, so cancelPendingRequests can stop it when the user switches account or the
 * controller is released. On success the controller finishes with the result code. On failure, or
 * on a tap of switch account, it replaces itself with a controller chosen by
 * BdGameApi.getDefaultPlatformType, where 0 and unknown values lead to HomeController.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import com.bridetra.platform.single.util.ResourceUtil;

public class AutoLoginController extends BaseController {
    private LinearLayout accountLayout;
    private TextView loginTypeText;
    private TextView accountText;
    private TextView loggingInText;
    private Button switchAccountButton;
    /**
     * Holds the last request from BdGameApi or from a caller of showAccountInfo, so a tap on
     * switch account or a release can cancel a login that is still running.
     */
    private Cancellable pendingTask;
    private SsoLoginManager loginManager;
    /**
     * True only when the last loginWithAccount token type was 0, and reset at the start of every
     * loginWithAccount call. The switch handler then puts bundle_key_index 0 into the bundle for
     * LoginController or PassportController.
     */
    private boolean isBaiduLogin = false;

    public AutoLoginController(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil
                .getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);
        accountLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(activity, "lin_account"));
        loginTypeText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_login_type"));
        accountText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_account"));
        loggingInText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_now_logining"));
        switchAccountButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_switch_account"));
        return view;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        switchAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels first, so a login that completes after the tap cannot finish or redirect
                // a controller that has already been replaced.
                cancelPendingRequests();
                BaseController controller = null;
                // Reuses any saved state, so the next controller receives it. A new Bundle is made
                // only when nothing was saved, so the putInt below always has a target.
                Bundle bundle = getSavedState();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                // Example: platform type 2 after a type-0 token opens PassportController with
                // bundle_key_index 0. Type 2 after a type-1 token opens it with the bundle
                // unchanged.
                switch (BdGameApi.getDefaultPlatformType(getAppContext())) {
                    case 0:
                        controller = new HomeController(getHost());
                        break;
                    case 1:
                        if (isBaiduLogin) {
                            bundle.putInt("bundle_key_index", 0);
                        }
                        controller = new LoginController(getHost());
                        break;
                    case 2:
                        if (isBaiduLogin) {
                            bundle.putInt("bundle_key_index", 0);
                        }
                        controller = new PassportController(getHost());
                        break;
                    default:
                        controller = new HomeController(getHost());
                        break;
                }
                TagUploader.submit(getActivity(), SessionRecord.create(2));
                replaceController(controller, bundle);
            }
        });
    }

    /**
     * Hides the account row and the switch button for callers with no account to show yet;
     * showAccountInfo makes them visible again.
     */
    public void showLoadingState() {
        accountLayout.setVisibility(View.INVISIBLE);
        switchAccountButton.setVisibility(View.INVISIBLE);
        loggingInText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_now_loading"));
    }

    private void showLoggingInState() {
        accountLayout.setVisibility(View.VISIBLE);
        switchAccountButton.setVisibility(View.VISIBLE);
        loggingInText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_now_logining"));
    }

    /**
     * An empty username leaves the account row as it was. Types 2 and 1 choose their labels, and
     * any other type keeps the old label. The task is stored so switch account or release can
     * cancel it.
     */
    public void showAccountInfo(int type, String username, Cancellable task) {
        if (!TextUtils.isEmpty(username)) {
            accountLayout.setVisibility(View.VISIBLE);
            accountText.setText(username);
        }
        if (2 == type) {
            loginTypeText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_type_91"));
        } else if (1 == type) {
            loginTypeText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_type_dk"));
        }
        switchAccountButton.setVisibility(View.VISIBLE);
        loggingInText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_now_logining"));
        pendingTask = task;
    }

    private void showSsoLoginState() {
        int stringId = ResourceUtil.getStringId(getAppContext(), "bdp_sso_login_title");
        accountLayout.setVisibility(View.VISIBLE);
        loginTypeText.setVisibility(View.VISIBLE);
        loginTypeText.setText(stringId);
        accountText.setVisibility(View.GONE);
        switchAccountButton.setVisibility(View.VISIBLE);
        loggingInText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_sso_login_loading"));
    }

    /**
     * Shows the single sign-on state, then waits for SsoLoginManager. Its JSON result goes to
     * BdGameApi.loginWithJson, and that call's result code decides between finishing and falling
     * back to the default login screen.
     */
    public void startSsoLogin() {
        showSsoLoginState();
        loginManager = SsoLoginManager.create(getAppContext());
        loginManager.setListener(new SsoResultListener() {
            @Override
            public void onResult(JSONObject json) {
                loggingInText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_now_logining"));

                GameLifecycle.onEventStart(getAppContext(), 1);
                pendingTask = BdGameApi.loginWithJson(getAppContext(), json,
                        new Callback2<Object>() {
                            @Override
                            public void onResult(int resultCode, String message, Object data) {
                                // Code 0 finishes. Any other code falls back and shows the server
                                // message, or a generic failure text when the message is empty.
                                if (resultCode == 0) {
                                    finishWithResult(resultCode, message, null);
                                } else {
                                    switchToDefaultLogin();
                                    if (TextUtils.isEmpty(message)) {
                                        ToastUtil.show(getAppContext(),
                                                ResourceUtil.getStringId(getAppContext(), "bdp_sso_login_fail"));
                                    } else {
                                        ToastUtil.show(getAppContext(), message);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onFailure() {
                // A failed sign-on step falls back without a toast.
                switchToDefaultLogin();
            }
        });
        loginManager.start();
    }

    /**
     * The token type picks both the label and the event passed to GameLifecycle.onEventStart: 0
     * gives event 1 and sets isBaiduLogin, 1 gives event 3, and 2 gives event 2. Other types get
     * no label and no event, but the login still runs.
     */
    public void loginWithAccount(Passport passport) {
        showLoggingInState();
        if (passport.isGuest()) {
            accountText.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_guest"));
        } else {
            accountText.setText(passport.getFormattedName());
        }
        int resultId = 0;
        int accountTokenType = passport.getToken().getType();
        isBaiduLogin = false;
        switch (accountTokenType) {
            case 0:
                resultId = ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_type_baidu");
                // Auto login with Baidu account
                isBaiduLogin = true;
                GameLifecycle.onEventStart(getAppContext(), 1);
                break;
            case 1:
                resultId = ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_type_dk");
                GameLifecycle.onEventStart(getAppContext(), 3);
                break;
            case 2:
                resultId = ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_type_91");
                GameLifecycle.onEventStart(getAppContext(), 2);
                break;
            default:
                break;
        }
        if (resultId != 0) {
            loginTypeText.setText(resultId);
        }
        // Result 36100 with a LoginInfo payload hands over to UpgradeFlow instead of leaving the
        // screen. Any other non-zero code, including 36100 without LoginInfo, falls back with a
        // toast.
        pendingTask = BdGameApi.loginWithSavedToken(getAppContext(), null, passport.getToken(), new Callback2<Object>() {
            @Override
            public void onResult(int resultCode, String message, Object data) {
                if (resultCode == 0) {
                    finishWithResult(resultCode, message, null);
                } else if (resultCode == 36100 && data instanceof LoginInfo) {
                    new UpgradeFlow(getHost(), (LoginInfo) data).showBaiduLoginTip();
                } else {
                    switchToDefaultLogin();
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.show(getAppContext(),
                                ResourceUtil.getStringId(getAppContext(), "bdp_account_autologin_fail"));
                    } else {
                        ToastUtil.show(getAppContext(), message);
                    }
                }
            }
        });
    }

    /**
     * Unlike the switch button, passes no bundle, so saved state is not forwarded.
     */
    private void switchToDefaultLogin() {
        TagUploader.submit(getActivity(), SessionRecord.create(2));
        BaseController controller = null;
        switch (BdGameApi.getDefaultPlatformType(getAppContext())) {
            case 1:
                controller = new LoginController(getHost());
                break;
            case 2:
                controller = new PassportController(getHost());
                break;
            default:
                controller = new HomeController(getHost());
                break;
        }
        replaceController(controller, null);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        cancelPendingRequests();
    }

    /**
     * Nulls each reference after cancelling, so a second call, for example from releaseResources
     * after the switch button already ran this, cancels nothing twice.
     */
    private void cancelPendingRequests() {
        if (loginManager != null) {
            loginManager.cancel();
            loginManager = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }
}
