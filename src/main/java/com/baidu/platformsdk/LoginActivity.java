/*
 * Entry screen for login that allows one live instance at a time through a static flag and hosts a
 * ControllerStack in a blank layout. It either runs an automatic login chain or opens the login
 * page for the platform type. The chain starts with a loading presenter and moves through
 * asynchronous callbacks in onCreate, tryPassportLogin and loginWithSavedAccount. Each path ends
 * in a direct login, an UpgradeFlow step, SSO or openLoginScreen. The flag is cleared by
 * releaseOnce when the activity finishes or is destroyed, or through resetActiveFlag; activity
 * results go to the stack and then to a one-shot listener.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.bdgame.sdk.core.AutoLoginController;
import com.baidu.bdgame.sdk.core.AutoLoginHelper;
import com.baidu.bdgame.sdk.core.AutoLoginInfo;
import com.baidu.bdgame.sdk.core.BdGameApi;
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.Cancellable;
import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.HomeController;
import com.baidu.bdgame.sdk.core.LoginController;
import com.baidu.bdgame.sdk.core.LoginInfo;
import com.baidu.bdgame.sdk.core.Passport;
import com.baidu.bdgame.sdk.core.PassportController;
import com.bridetra.platform.single.util.ResourceUtil;
import com.baidu.bdgame.sdk.core.SdkConstants;
import com.baidu.bdgame.sdk.core.SessionRecord;
import com.baidu.bdgame.sdk.core.TagUploader;
import com.baidu.bdgame.sdk.core.UpgradeFlow;

/**
 * 登录的入口
 */
@SuppressLint("NewApi")
public class LoginActivity extends LoginWatchActivity {

    /**
     * Receives only the next onActivityResult; it is cleared after one delivery, so a caller must
     * set it again for each request.
     */
    private ActivityResultListener resultListener;
    public interface ActivityResultListener {
        public void onResult(int requestCode, int resultCode, Intent data);
    }

    private ControllerStack payCenter;
    private AutoLoginController loginPresenter;
    /**
     * Static, so it is shared by every LoginActivity in the process: 1 while one instance owns the
     * login flow, 0 when none does.
     */
    private static short activeFlag = 0;
    /**
     * Guards releaseOnce so the flag is cleared at most once per instance. A duplicate instance
     * sets it to true before finishing, so its own onPause and onDestroy leave the first
     * instance's flag alone.
     */
    private boolean released = false;

    public static final String autoLoginExtraKey = "bundle_key_autologin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the duplicate check, so even a rejected duplicate returns code -1002 with
        // the login-cancel text to its caller.
        setCancelResult();
        // A second launch while another instance is active finishes at once, and payCenter stays
        // null for it.
        if (activeFlag != 0) {
            released = true;
            finish();
            return;
        } else {
            activeFlag = 1;
            released = false;
        }

        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        final View view = LayoutInflater.from(this).inflate(ResourceUtil
                        .getLayoutId(this, "bdp_blank"),
                null);
        setContentView(view);

        // Width is fitted before the stack is built, and again on every configuration change.
        adjustWindowWidth(getResources().getConfiguration());
        payCenter = ControllerStack.create(this, (ViewGroup) view);

        // check is need autoLogin
        if (getIntent().getBooleanExtra(autoLoginExtraKey, true)) {
            // A missing extra defaults to true, so auto-login is the usual path. The loading
            // presenter becomes the root of the stack and is kept in loginPresenter, which later
            // callbacks use for direct login, SSO and showing the account.
            loginPresenter = new AutoLoginController(payCenter);
            payCenter.replaceController(loginPresenter, null);
            loginPresenter.showLoadingState();

            // Platform type 0 tries the passport account directly; other types first ask whether
            // records are stored and fall back to the saved account when none are, or on null.
            if (BdGameApi.getDefaultPlatformType(getApplicationContext()) == 0) {
                tryPassportLogin();
            } else {
                BdGameApi.queryHasRecords(this, 1,
                        new Callback2<Boolean>() {
                            @Override public void onResult(int code, final String msg,
                                                           Boolean result) {
                                if (result != null && result) {
                                    tryPassportLogin();
                                } else {
                                    loginWithSavedAccount();
                                }
                            }
                        });
            }
        } else {
            openLoginScreen();
        }
    }

    /**
     * Reached from onCreate for platform type 0 or when records exist, and as the fallback of
     * loginWithSavedAccount. It never calls loginWithSavedAccount itself, so the fallbacks cannot
     * loop.
     */
    private void tryPassportLogin() {
        BdGameApi.fetchUserInfo(this, new Callback2<Passport>() {
            @Override public void onResult(int code, String msg,
                                           final Passport data) {
                // A passport with a sign logs in directly; otherwise type 0 asks for records again
                // and either shows the login screen or starts SSO.
                if (data != null && data.hasSign()) {
                    loginPresenter.loginWithAccount(data);
                } else {
                    // 先看是否需要走登录流程
                    if (BdGameApi.getDefaultPlatformType(getApplicationContext()) == 0) {
                        // For type 0, present records open the login page and no records start SSO
                        // through the presenter.
                        BdGameApi.queryHasRecords(LoginActivity.this, 1,
                                new Callback2<Boolean>() {
                                    @Override
                                    public void onResult(int code, final String msg,
                                                          Boolean result) {
                                        // result is unboxed here without a null check, unlike the
                                        // outer records callback.
                                        if (result) {
                                            openLoginScreen();
                                        } else {
                                            loginPresenter.startSsoLogin();
                                        }
                                    }
                                });
                    } else {
                        openLoginScreen();
                    }
                }
            }
        });
    }

    /**
     * Tries the stored account for the current platform type: type 2 uses a saved phone auto-login
     * sign, type 1 the kept DK user name and token. If either is missing, or the type is any other,
     * it falls back to tryPassportLogin.
     */
    private void loginWithSavedAccount() {
        final int type = BdGameApi.getDefaultPlatformType(getApplicationContext());
        if (type == 2) {
            final AutoLoginInfo phoneInfo = AutoLoginHelper.getAutoLoginInfo(this);
            if (phoneInfo != null) {
                // The request runs asynchronously; its Cancellable is handed to the presenter
                // together with the user name displayed below.
                Cancellable c = BdGameApi.loginWithAutoLoginSign(this,
                        phoneInfo.getUserName(), phoneInfo.getAutoLoginSign(),
                        new Callback2<Object>() {
                    @Override
                    public void onResult(int code, String msg, Object result) {
                        // Code 0 finishes the stack with result 0 and the login text. 42100 with a
                        // LoginInfo result shows the login tip, and 42101 with one starts the SMS
                        // upgrade. Anything else opens the login page; for example, code 42100
                        // with a null result fails the instanceof check and lands there.
                        if (code == 0) {
                            payCenter.finishWithResult(0, getString(
                                    ResourceUtil.getStringId(getApplicationContext(),
                                            "bdp_passport_login")),
                                    null);
                        } else if (code == 42100 && result instanceof LoginInfo) {
                            new UpgradeFlow(payCenter,
                                    (LoginInfo) result).showBaiduLoginTip();
                        } else if (code == 42101
                                && result instanceof LoginInfo) {
                            new UpgradeFlow(payCenter,
                                    (LoginInfo) result).startSmsUpgrade();
                        } else {
                            openLoginScreen();
                        }
                    }
                });

                // Called right after the request starts, so the type 2 account is shown while the
                // callback is still pending.
                loginPresenter.showAccountInfo(
                        2, phoneInfo.getUserName(), c);
            } else {
                tryPassportLogin();
            }
        } else if (type == 1) {
            // Read from static SdkConstants; a null or empty token skips the DK login and goes to
            // tryPassportLogin.
            final String dkToken = SdkConstants.dkToken;
            if (!TextUtils.isEmpty(dkToken)) {
                Cancellable c = BdGameApi.loginDkWithToken(this, SdkConstants.dkUserName, dkToken,
                        new Callback2<Object>() {
                    @Override
                    public void onResult(int code, String msg, Object result) {
                        // goto:
                        // 0: login succeed -> finish
                        // 41100, ${showBaiduLoginTip(result)}
                        // 41101, ${startFastRegUpgrade(result)}
                        // else ${openLoginScreen}
                        if (code == 0) {
                            payCenter.finishWithResult(0, getString(
                                    ResourceUtil.getStringId(getApplicationContext(),
                                            "bdp_passport_login")), null);
                        } else if (code == 41100 &&
                                result instanceof LoginInfo) {

                            new UpgradeFlow(payCenter, (LoginInfo) result)
                                    .showBaiduLoginTip();
                        } else if (code == 41101
                                && result instanceof LoginInfo) {
                            new UpgradeFlow(payCenter, (LoginInfo) result)
                                    .startFastRegUpgrade();
                        } else {
                            openLoginScreen();
                        }
                    }
                });
                // Same account display as type 2, here with type 1 and the DK user name.
                loginPresenter.showAccountInfo(1, SdkConstants.dkUserName, c);
            } else {
                tryPassportLogin();
            }
        } else {
            // Platform types other than 1 and 2 have no stored account to try here.
            tryPassportLogin();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-fits the window width for the new orientation before calling hideTop on the stack.
        adjustWindowWidth(newConfig);
        payCenter.hideTop();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Releasing on a finishing pause clears the static flag before onDestroy, which can arrive
        // later, so a login launched right after this one is not turned away. releaseOnce keeps
        // the later onDestroy call from repeating it.
        if (isFinishing()) {
            releaseOnce();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseOnce();
    }

    private void releaseOnce() {
        if (!released) {
            released = true;
            activeFlag = 0;
        }
    }

    /**
     * In landscape, the width is the screen width minus the landscape padding dimension on each
     * side; for example, 1920 px with a 160 px dimension gives 1600 px. In portrait, the window
     * fills the width. A newly built LayoutParams uses WRAP_CONTENT height, while existing params
     * keep their height. Other orientation values change nothing.
     */
    private void adjustWindowWidth(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            int windowWidth = DeviceInfo
                    .getScreenWidth(this) - getResources().getDimensionPixelSize(
                    ResourceUtil.getDimenId(this, "bdp_account_activity_land_padding")) * 2;
            if (lp == null) {
                lp = new WindowManager.LayoutParams(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = windowWidth;
            }
            getWindow().setAttributes(lp);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (lp == null) {
                lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(lp);
        }
    }

    private void openLoginScreen() {
        // A session record of kind 2 is submitted each time the login page is opened, before the
        // page is chosen.
        TagUploader.submit(this, SessionRecord.create(2));
        final int loginType = BdGameApi.getDefaultPlatformType(this);
        // Replaces the whole stack with the page for the type: 0 home, 1 login, 2 passport. Other
        // types leave the stack as it is, so the loading presenter stays on screen if auto-login
        // was running.
        switch (loginType) {
            case 0:
                payCenter.replaceController(new HomeController(payCenter), null);
                break;
            case 1:
                payCenter.replaceController(new LoginController(payCenter), null);
                break;
            case 2:
                payCenter.replaceController(new PassportController(payCenter), null);
                break;
            default:
                break;
        }
    }

    private void setCancelResult() {
        Intent in = new Intent();
        // The outcome travels in the extras: the activity result itself is RESULT_OK, with -1002
        // and the cancel text as code and description.
        in.putExtra("intent_key_callback_result_code", -1002);
        in.putExtra("intent_key_callback_result_desc", getString(
                ResourceUtil.getStringId(this, "bdp_passport_login_cancel")));
        setResult(Activity.RESULT_OK, in);
    }

    @Override
    public void onBackPressed() {
        // Finishing happens only when no controller in the stack consumes the press.
        if (!payCenter.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stack sees every result first; the listener then gets it once and is cleared.
        payCenter.dispatchActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
            resultListener = null;
        }
    }

    public void setResultListener(ActivityResultListener lis) {
        this.resultListener = lis;
    }

    /**
     * Clears the flag without touching released, so a new instance can start even while the
     * current one is still alive.
     */
    public static void resetActiveFlag() {
        activeFlag = 0;
    }

    @Override
    public ControllerStack getController() {
        // Null on a duplicate instance that finished in onCreate.
        return payCenter;
    }
}
