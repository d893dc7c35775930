/*
 * Connects the game SDK facade to DkPlatform: it builds platform settings and runs init, loads
 * floating-window data after login, and reacts to suspend-window and session-failure events.
 * DkPlatform reports each result as a JSON string, and each nested callback reads one integer from
 * it ("init_state" or "state_code") and branches on its value. Parse errors either count as
 * failure or are dropped, depending on the callback. Results reach the caller through IResponse
 * objects, and BDGameSdkFacade gets the follow-up calls: settings, login, logout, account info and
 * orientation.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.ResultCode;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.bean.SynLoginUserInfo;

import org.json.JSONObject;

/**
 * Static-only bridge; the private constructor keeps it from being instantiated.
 */
public class BridetraSdkBridge {

    private BridetraSdkBridge() {
    }

    /**
     * Handles the DkPlatform init result: init_state 1 applies the settings to the facade, starts
     * the SdkContext monitor and reports 0; any other value or an unparseable response reports
     * ResultCode.INIT_FAIL.
     */
    static class InitCallback extends IDKSDKCallBack {
        private BDGameSDKSetting settings;

        private IResponse<Void> callback;
        private Context appContext;

        public static InitCallback create(Context context, BDGameSDKSetting settings, IResponse<Void> callback) {
            return new InitCallback(context, settings, callback);
        }

        private InitCallback(Context context, BDGameSDKSetting settings, IResponse<Void> callback) {
            this.settings = settings;
            this.callback = callback;
            // Keeps the application context, so the callback does not hold on to the Activity
            // passed to init.
            appContext = context.getApplicationContext();
        }

        private void onInitSuccess() {
            // The monitor is started before the caller hears of success.
            SdkContext.getInstance().startMonitor();

            if (callback != null) {
                callback.onResponse(0, ResStrings.getString(appContext, "bd_game_init_success"), null);
            }
        }

        private void onInitFailure() {
            if (callback != null) {
                callback.onResponse(ResultCode.INIT_FAIL, ResStrings.getString(appContext, "bd_game_init_fail"), null);
            }
        }

        private void applySdkSettings() {
            BDGameSdkFacade.init(appContext, settings);
        }

        @Override
        public void onResponse(String response) {
            int state = 0;
            try {
                JSONObject object = new JSONObject(response);
                // A missing "init_state" key or non-JSON input throws here and is treated as an
                // init failure.
                state = object.getInt("init_state");
            } catch (Exception e) {
                onInitFailure();
                return;
            }

            switch (state) {
                case 1:
                    // Settings are applied before success is reported, so the caller's callback
                    // already sees a configured facade.
                    applySdkSettings();
                    onInitSuccess();
                    break;
                default:
                    onInitFailure();
                    break;
            }
        }

    }

    public static void initApplication(Application app) {
        DkPlatform.initApplication(app);
    }

    /**
     * The app id and key from GameSdkConstants are used only when both are non-empty; if gameId is
     * set but gameKey is empty, both come from settings instead. The game category is always
     * ONLINE_Game.
     */
    private static DkPlatformSettings buildPlatformSettings(BDGameSDKSetting settings) {
        DkPlatformSettings platformSetting = new DkPlatformSettings();
        platformSetting.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
        if (!TextUtils.isEmpty(GameSdkConstants.gameId) && !TextUtils.isEmpty(GameSdkConstants.gameKey)) {
            platformSetting.setAppid(GameSdkConstants.gameId);
            platformSetting.setAppkey(GameSdkConstants.gameKey);
        } else {
            platformSetting.setAppid(String.valueOf(settings.getAppID()));
            platformSetting.setAppkey(settings.getAppKey());
        }

        BDGameSDKSetting.Orientation orientation = settings.getOrientation();
        // Only PORTRAIT maps to portrait; every other orientation maps to landscape. A null
        // orientation makes this switch throw NullPointerException.
        switch (orientation) {
            case PORTRAIT:
                platformSetting.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                platformSetting.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
        return platformSetting;
    }

    /**
     * Logs the platform version first; the outcome arrives later in InitCallback, which holds the
     * application context of the given Activity.
     */
    public static void init(Activity activity, BDGameSDKSetting settings, IResponse<Void> callback) {
        Log.i("DKPlatform", "Version: " + DkPlatform.getVersion());
        DkPlatform.init(activity, buildPlatformSettings(settings), InitCallback.create(activity, settings, callback));
    }

    /**
     * Suspend-window callback: state_code 2005 logs in again with mode 1, and 2006 logs out and
     * then logs in with mode 2. Every other code, and any unparseable response, is ignored.
     */
    static class ReloginCallback extends IDKSDKCallBack {
        private Context context;
        private IResponse<Void> callback;

        private ReloginCallback(Context context, IResponse<Void> callback) {
            this.context = context;
            this.callback = callback;
        }

        public static ReloginCallback create(Context context, IResponse<Void> callback) {
            return new ReloginCallback(context, callback);
        }

        @Override
        public void onResponse(String response) {
            int stateCode = 0;

            try {
                JSONObject jsonObj = new JSONObject(response);
                stateCode = jsonObj.getInt("state_code");

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (stateCode == 2005) {
                BDGameSdkFacade.loginWithMode(context, 1, callback);
            } else if (stateCode == 2006) {
                // Log out first, then log in again with mode 2
                BDGameSdkFacade.logout(context, new Callback2<Void>() {
                    @Override
                    public void onResult(int code, String msg, Void response) {
                        // Runs whatever result the logout reports, so the mode-2 login does not
                        // depend on the logout succeeding.
                        BDGameSdkFacade.loginWithMode(context, 2, callback);
                    }
                });
            }
        }

    }

    public static void bindSuspendWindow(Context context, IResponse<Void> callback) {
        setSuspendWindowCallback(ReloginCallback.create(context, callback));
    }

    public static void setSuspendWindowCallback(IDKSDKCallBack callBack) {
        DkPlatform.setDKSuspendWindowCallBack(callBack);
    }

    /**
     * Adapts a raw IResponse to login handling: code 0 shows account info and then reports
     * success; any other code may destroy the facade and then passes ResultCode.LOGIN_FAIL with
     * the incoming message to the callback.
     */
    public static class LoginResponse implements IResponse {
        private IResponse<Void> callback;
        private Context context;
        /**
         * True from create and false from createSilent, so a silent login failure leaves the
         * facade intact and reports to no one.
         */
        private boolean logoutOnFail = true;

        private LoginResponse(Context context, boolean logoutOnFail, IResponse<Void> callback) {
            this.callback = callback;
            this.context = context;
            this.logoutOnFail = logoutOnFail;
        }

        public static IResponse<Void> create(Context context, IResponse<Void> callback) {
            return new LoginResponse(context, true, callback);
        }

        public static IResponse<Void> createSilent(Context context) {
            return new LoginResponse(context, false, null);
        }

        private void handleFailure(String msg) {
            if (logoutOnFail) {
                BDGameSdkFacade.destroy(context);
            }

            if (callback != null) {
                callback.onResponse(ResultCode.LOGIN_FAIL, msg, null);
            }
        }

        private void handleSuccess() {
            BDGameSdkFacade.showAccountInfo(context);

            if (callback != null) {
                callback.onResponse(0,
                        ResStrings.getString(context, "bd_game_login_success"), null);
            }
        }

        public void handleResult(int responseCode, String msg, Void response) {
            if (0 == responseCode) {
                handleSuccess();
            } else {
                handleFailure(msg);
            }
        }

        @Override
        public void onResponse(int i, String s, Object o) {
            // The object is cast to Void, and only null can pass that cast; any other object
            // throws ClassCastException.
            handleResult(i, s, (Void) o);
        }
    }

    public static void closeFloatWindow() {
        DkPlatform.closeFloatWindow();
    }

    /**
     * When isSessionValid is true, the caller hears the result only after the floating-window data
     * loads, through LoginResponse. Otherwise the load starts with no callback, and success is
     * reported right away after the account info is shown.
     */
    public static void login(Context context, IResponse<Void> callback) {
        if (BDGameSdkFacade.isSessionValid(context)) {
            Log.i("Login", "synchronous load SuspendWindonw");
            loadFloatWindowData(context, LoginResponse.create(context, callback));
        } else {
            Log.i("Login", "asynchronous load SuspendWindonw");
            loadFloatWindowData(context, null);

            BDGameSdkFacade.showAccountInfo(context);

            if (callback != null) {
                callback.onResponse(0,
                        ResStrings.getString(context, "bd_game_login_success"), null);
            }
        }
    }

    /**
     * Same branching as login, but no caller is ever told the outcome.
     */
    public static void loginSilently(Context context) {
        if (BDGameSdkFacade.isSessionValid(context)) {
            loadFloatWindowData(context, LoginResponse.createSilent(context));
        } else {
            loadFloatWindowData(context, null);
            BDGameSdkFacade.showAccountInfo(context);
        }
    }

    /**
     * Each call builds a new FloatWindowCallback, so the retry count starts at zero for every
     * load.
     */
    public static void loadFloatWindowData(Context context, IResponse<Void>  callback) {
        DkPlatform.getFloatWindowData(BridetraSdkBridge.FloatWindowCallback.create(context, callback));
    }


    /**
     * Handles the floating-window data result: state_code 1021 is success; any other code or a
     * parse error counts as a failure, which may trigger a retry.
     */
    static class FloatWindowCallback extends IDKSDKCallBack {
        private Context context;
        private IResponse<Void> callback;
        /**
         * With a limit of 1, the first failure sets retryCount to 1 (1 <= 1) and retries; the
         * second sets it to 2 and gives up, so there are two attempts at most.
         */
        private static final int MAX_RETRIES = 1;
        private int retryCount = 0;

        private FloatWindowCallback(Context context, IResponse<Void> callback) {
            this.context = context;
            this.callback = callback;
        }

        public static FloatWindowCallback create(Context context, IResponse<Void> callback) {
            return new FloatWindowCallback(context, callback);
        }

        private void onShowFailed(String message) {
            retryCount++;
            Log.i("BDGameSDK", "DK ShowSuspendWindonw Fail " + retryCount);

            if (canRetry()) {
                // Passes this same instance, so retryCount carries over to the next attempt.
                DkPlatform.getFloatWindowData(this);
            } else {
                if (callback != null) {
                    callback.onResponse(-10, message, null);
                }

                // Runs on every final failure, including the first failure when there is no
                // callback.
                BDGameSdkFacade.setScreenOrientation(context, 46);
            }
        }

        // Retries only when someone waits for the result
        private boolean canRetry() {
            if (callback == null) {
                return false;
            }

            if (retryCount <= MAX_RETRIES) {
                return true;
            } else {
                return false;
            }
        }

        private void onShowSuccess() {
            Log.i("BDGameSDK", "DK ShowSuspendWindonw Success");

            if (callback != null) {
                callback.onResponse(0, null, null);
            }
        }

        @Override
        public void onResponse(String resp) {
            int resultCode = 0;
            try {
                JSONObject object = new JSONObject(resp);
                resultCode = object.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                onShowFailed(ResStrings.getString(context, "bd_game_login_suspend_window_fail"));
                return;
            }

            // A parsed but different state_code takes the same failure path as a parse error, with
            // the same message.
            if (resultCode == 1021) {
                onShowSuccess();
            } else {
                onShowFailed(ResStrings.getString(context, "bd_game_login_suspend_window_fail"));
            }
        }

    }

    /**
     * Clears the suspend-window callback before closing the floating window, so relogin handling
     * stops with it.
     */
    public static void logout(Context context) {
        setSuspendWindowCallback(null);
        closeFloatWindow();
    }

    public static void showFloatView(Activity activity) {
            DkPlatform.showFloatView(activity);
    }

    public static SynLoginUserInfo getAutoLoginUserInfo() {
        return DkPlatform.getAutoLoginUserInfo();
    }


    /**
     * Session-failure callback that also acts as a StatusListener. onStateChanged installs it in
     * DkPlatform or removes it, state_code 1004 hands the context and this instance to the
     * handler's onCheck, and onComplete resets DkPlatform's login state.
     */
    public static class SessionFailedCallback
            extends IDKSDKCallBack
            implements StatusListener {
        private Context context;
        private SessionFailedHandler listener;

        public SessionFailedCallback(Context context, SessionFailedHandler listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onComplete() {
            DkPlatform.resetLoginState();
        }

        @Override
        public void onResponse(String resp) {
            int stateCode = 0;
            try {
                JSONObject jsobj = new JSONObject(resp);
                stateCode = jsobj.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Other codes, parse errors and a null listener are all ignored.
            if (stateCode == 1004 && listener != null) {
                listener.onCheck(context, this);
            }
        }

        /**
         * true installs this instance as DkPlatform's session-failed callback; false passes null
         * instead.
         */
        @Override
        public void onStateChanged(boolean started) {
            if (started) {
                DkPlatform.setDkSessionFailedCallBack(this);
            } else {
                DkPlatform.setDkSessionFailedCallBack(null);
            }
        }

        @Override
        public String getLabel() {
            return "BrideTra";
        }
    }

}
