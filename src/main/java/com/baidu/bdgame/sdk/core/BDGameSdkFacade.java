/*
 * Static entry points a game calls for init, login, logout, payment, order queries and session
 * checks; most forward to the UserManager singleton. init converts the game's BDGameSDKSetting
 * into a BDPlatformSetting and initializes UserManager before restoring an auto-login from
 * BridetraSdkBridge. Nested Callback2 adapters translate UserManager result codes into the
 * IResponse codes the game receives. After a successful login the game callback is handed to
 * BridetraSdkBridge.login rather than called here. A guest payment first ensures a login and syncs
 * it to the bridge before paying.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.bridetra.platform.bean.SynLoginUserInfo;

/**
 * {@link BDGameSdkFacade} 类提供游戏SDK接口，抽象多盒SDK。
 */
public class BDGameSdkFacade {

    /**
     * No instances. Every member is static or a static nested class.
     */
    private BDGameSdkFacade() {
    }

    // 登录类型
    // 1、无UI界面方式登录<br>
    // 2、有UI方式登录<br>
    public static final int LOGIN_MODE_SILENT = 0x01;
    /**
     * Passed to loginWithMode. LoginCallback2 uses it to decide how a failure is reported, and any
     * other value gets no failure report.
     */
    public static final int LOGIN_MODE_INTERACTIVE = 0x02;

    /**
     * Only DEBUG selects the debug domain and only PORTRAIT selects portrait. Any other value,
     * null included, falls back to the online domain and landscape.
     */
    private static BDPlatformSetting toPlatformSetting(BDGameSDKSetting setting) {
        BDPlatformSetting platformSetting = new BDPlatformSetting();
        platformSetting.setAppID(setting.getAppID());
        platformSetting.setAppKey(setting.getAppKey());

        if (BDGameSDKSetting.Domain.DEBUG.equals(setting.getDomain())) {
            platformSetting.setDomain(BDPlatformSetting.Domain.DOMAIN_DEBUG);
        } else {
            platformSetting.setDomain(BDPlatformSetting.Domain.DOMAIN_ONLINE);
        }

        if (BDGameSDKSetting.Orientation.PORTRAIT.equals(setting.getOrientation())) {
            platformSetting.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            platformSetting.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        return platformSetting;
    }

    /**
     * SDK初始化
     *
     * @param context 应用程序主Activity
     */
    public static void init(Context context, BDGameSDKSetting setting) {
        Log.i("BDPlaform", "Version: " + UserManager.getInstance().getVersion());

        // UserManager is initialized before the auto-login step, because that step calls
        // keepDkLogin on it.
        UserManager.getInstance().init(context, toPlatformSetting(setting));

        // 自动登录
        autoLoginSavedUser();
    }

    /**
     * Restores a login only when the bridge returns a user with a non-empty token. No user, or an
     * empty token, leaves UserManager untouched.
     */
    private static void autoLoginSavedUser() {
        SynLoginUserInfo usrInfo = BridetraSdkBridge.getAutoLoginUserInfo();
        if (usrInfo != null) {
            if (!TextUtils.isEmpty(usrInfo.getDktoken())) {
                UserManager.getInstance().keepDkLogin(
                        usrInfo.getUsername(),
                        usrInfo.getDktoken());
            }
        }
    }

    /**
     * 退出当前帐号
     *
     * @param context  应用程序主Activity
     * @param callback 退出结果回调
     */
    public static void logout(Context context, Callback2<Void> callback) {
        UserManager.getInstance().logout(context, callback);
    }

    /**
     * 按指定登录类型登录用户，并调用callback告知结果
     *
     * @param context  应用程序主Activity
     * @param callback 登录结果回调
     */
    public static void loginWithMode(final Context context, int loginMode, final IResponse<Void> callback) {
        // The mode travels inside LoginCallback2, so failure handling depends on it.
        UserManager.getInstance().loginWithMode(context, LoginCallback2.create(context, loginMode, callback));
    }

    /**
     * Turns the platform login result into the game callback. On success the game is only told
     * after BridetraSdkBridge.login completes.
     */
    static class LoginCallback2 implements Callback2<Void> {
        private IResponse<Void> responseCallback;
        private Context context;
        private int loginMode;

        private LoginCallback2(Context context, int loginMode, IResponse<Void> callback) {
            this.responseCallback = callback;
            this.context = context;
            this.loginMode = loginMode;
        }

        public static LoginCallback2 create(Context context, int loginMode, IResponse<Void> callback) {
            return new LoginCallback2(context, loginMode, callback);
        }

        /**
         * Zero is success. Any other code goes to onLoginFailed with its description.
         */
        @Override
        public void onResult(int errorCode, String errorDesc, Void userInfo) {
            if (errorCode == 0) {
                onLoginSuccess();
            } else {
                onLoginFailed(errorDesc);
            }
        }

        /**
         * The game callback is passed to the bridge instead of being called here.
         */
        private void onLoginSuccess() {
            // 加入多盒部分
            BridetraSdkBridge.login(context, responseCallback);
        }

        private void onLoginFailed(String errorDesc) {
            // Silent mode drops the failure, so the game gets no callback. Interactive mode
            // destroys the SDK resources, then reports -21 with the localized cancel text whatever
            // the original description was.
            if (loginMode == LOGIN_MODE_SILENT) {
                // 无界面登录失败不作处理
            } else if (loginMode == LOGIN_MODE_INTERACTIVE) {
                BDGameSdkFacade.destroy(context);
                if (responseCallback != null) {
                    responseCallback.onResponse(-21, ResStrings
                            .getString(context, "bd_game_login_user_cancel"), null);
                }
            }
        }
    }

    /**
     * Adapter used by login. Success runs the bridge login with the game callback, and code -1002
     * is reported as -20 with the platform description. Any other nonzero code produces no
     * callback.
     */
    static class AutoLoginCallback implements Callback2<Void> {
        private IResponse<Void> responseCallback;
        private Context context;

        private AutoLoginCallback(Context context, IResponse<Void> callback) {
            this.responseCallback = callback;
            this.context = context;
        }

        public static AutoLoginCallback create(Context context, IResponse<Void> callback) {
            return new AutoLoginCallback(context, callback);
        }

        private void onAutoLoginSuccess() {
            BridetraSdkBridge.login(context, responseCallback);
        }

        private void onAutoLoginFailed(String errorDesc) {
            if (responseCallback != null) {
                responseCallback.onResponse(-20,
                        errorDesc, null);
            }
        }

        @Override
        public void onResult(int errorCode, String errorDesc, Void userInfo) {
            if (errorCode == 0) {
                onAutoLoginSuccess();
            } else if (errorCode == -1002) {
                onAutoLoginFailed(errorDesc);
            }
        }
    }

    /**
     * 对外登录接口，同时加入多盒登录
     *
     * @param context  BDGameSDK当前Activity
     * @param callback IResponse对象，返回请求的错误码和错误描述
     */
    public static void login(final Context context,
                             final IResponse<Void> callback) {
        // The version check runs first. A mismatch reports -21 with a formatted message and never
        // starts the UserManager login.
        if (!isSdkVersionValid(context)) {
            String tips = ResStrings.getFormattedString(context,
                    "bd_game_sdkversion_invalid_desc", UserManager.getInstance().getVersion());
            Log.e("login", tips);
            callback.onResponse(-21, tips, null);
        } else {
            UserManager.getInstance().login(context, AutoLoginCallback.create(context, callback));
        }
    }

    /**
     * Valid only when the manifest meta-data value BDGameVersion equals UserManager's version
     * string. Missing meta-data, an empty value or a mismatch shows a long toast and returns
     * false. A NameNotFoundException returns false without the toast.
     */
    private static boolean isSdkVersionValid(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String sdkVersion = appInfo.metaData == null ? null : appInfo.metaData.getString("BDGameVersion");
            if (!TextUtils.isEmpty(sdkVersion) && sdkVersion.equals(UserManager.getInstance().getVersion())) {
                return true;
            }
            Toast.makeText(context, ResStrings.getString(context, "bd_game_sdkversion_invalid"), Toast.LENGTH_LONG)
                    .show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 销毁SDK相关资源
     */
    public static void destroy(Context context) {
        // UserManager is destroyed first, then the bridge's float-window data call runs with a
        // null second argument.
        UserManager.getInstance().destroy(context);

        // 加入多盒部分
        BridetraSdkBridge.loadFloatWindowData(context, null);
    }

    /**
     * 显示百度工具栏
     */
    public static void showToolbar(Context context) {
        UserManager.getInstance().showToolbar(context);
    }

    /**
     * 获取登录结果。
     *
     * @return 是否已登录，true 已经登录，false 未登录
     */
    public static boolean isLoggedIn(Context context) {
        return UserManager.getInstance().isLoggedIn(context);
    }

    /**
     * 获取已登录用户名称
     *
     * @return 用户名
     */
    public static String getUsername(Context context) {
        return UserManager.getInstance().getUsername(context);
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public static String getAccountId(Context context) {
        return UserManager.getInstance().getAccountId(context);
    }

    /**
     * 获取百度游戏SDK版本
     *
     * @return SDK版本
     */
    public static String getSdkVersion() {
        return UserManager.getInstance().getVersion();
    }

    /**
     * Maps payment results: 0 stays 0, -3001 becomes -30, -3002 becomes -31, and every other code
     * (for example -3005) becomes -32. A null game callback drops the result.
     */
    static class PayCallback implements Callback2<PayOrderInfo> {
        private IResponse<PayOrderInfo> callback;

        private PayCallback(IResponse<PayOrderInfo> callback) {
            this.callback = callback;
        }

        public static PayCallback create(IResponse<PayOrderInfo> callback) {
            return new PayCallback(callback);
        }

        @Override
        public void onResult(int errorCode, String errorDesc, PayOrderInfo result) {
            if (callback == null) {
                return;
            }

            switch (errorCode) {
                case 0:
                    callback.onResponse(0, errorDesc, result);
                    break;
                case -3001:
                    callback.onResponse(-30, errorDesc, result);
                    break;
                case -3002:
                    callback.onResponse(-31, errorDesc, result);
                    break;
                default:
                    callback.onResponse(-32, errorDesc, result);
                    break;
            }
        }
    }

    /**
     * Runs after ensureLogin for a guest. On success it syncs the bridge silently and then starts
     * the payment with a PayCallback. On failure it reports -30 with the original order.
     */
    static class GuestPayCallback implements Callback2<Void> {
        private Context context;
        private PayOrderInfo orderInfo;
        private String customSumbitXMl;
        private IResponse<PayOrderInfo> callback;

        /* package */ GuestPayCallback(Context context, PayOrderInfo orderInfo, String customSumbitXMl, IResponse<PayOrderInfo> callback) {
            this.context = context;
            this.orderInfo = orderInfo;
            this.customSumbitXMl = customSumbitXMl;
            this.callback = callback;
        }

        @Override
        public void onResult(int errorCode, String errorDesc, Void userInfo) {
            if (errorCode == 0) {
                // 加入多盒登录部分
                BridetraSdkBridge.loginSilently(context);
                UserManager.getInstance().pay(context, orderInfo, customSumbitXMl, PayCallback.create(callback));
            } else {
                if (callback != null) {
                    callback.onResponse(-30, errorDesc, orderInfo);
                }
            }
        }
    }

    /**
     * 游戏支付方法，触发百度游戏支付流程；游客用户会先登录再支付
     *
     * @param context         Activity上下文
     * @param orderInfo       待支付订单
     * @param customSumbitXMl 提交订单的附加信息
     * @param callback        支付结果回调
     * @return 是否触发支付
     */
    public static boolean pay(final Context context, final PayOrderInfo orderInfo,
                              final String customSumbitXMl, final IResponse<PayOrderInfo> callback) {
        // A null user or a non-guest goes straight to payment. For a guest, true is returned at
        // once, although payment starts only inside the login callback.
        BDPlatformUser user = UserManager.getInstance().getCurrentUser(context);

        // 游客需要登录并同步到多盒SDK
        if (null != user && user.isGuest()) {
            UserManager.getInstance().ensureLogin(context,
                    new GuestPayCallback(context, orderInfo, customSumbitXMl, callback));
            return true;
        }

        return UserManager.getInstance().pay(context, orderInfo, customSumbitXMl, PayCallback.create(callback));
    }

    /**
     * 检查会话是否有效
     *
     * @return 会话是否有效
     */
    public static boolean isSessionValid(Context context) {
        boolean isValid = UserManager.getInstance().checkSession(context);
        return isValid;
    }

    /**
     * 显示当前用户的欢迎信息
     *
     * @param context 当前Activity或者上下文
     */
    public static void showAccountInfo(final Context context) {
        WelcomeToast.showWelcome(context, UserManager.getInstance().getCurrentUser(context));
    }

    /**
     * Passes every code through unchanged, and the zero case has the same effect as the default. A
     * null callback drops the result.
     */
    static class OrderStatusCallback implements Callback2<OrderStatus> {
        private IResponse<OrderStatus> callback;

        private OrderStatusCallback(IResponse<OrderStatus> callback) {
            this.callback = callback;
        }

        public static OrderStatusCallback create(IResponse<OrderStatus> callback) {
            return new OrderStatusCallback(callback);
        }

        @Override
        public void onResult(int errorCode, String errorDesc, OrderStatus result) {
            if (callback == null) {
                return;
            }

            switch (errorCode) {
                case 0:
                    callback.onResponse(0, errorDesc, result);
                    break;

                default:
                    callback.onResponse(errorCode, errorDesc, result);
                    break;
            }
        }
    }

    /**
     * 查询订单信息
     *
     * @param context               Activity上下文
     * @param cooperatorOrderSerial 游戏侧订单号
     * @param orderStatusHandler    回调处理器
     * @return 是否成功触发查询
     */
    public static boolean queryOrderStatus(Context context,
                                           String cooperatorOrderSerial, final IResponse<OrderStatus> orderStatusHandler) {
        return UserManager.getInstance().queryOrderStatus(context, cooperatorOrderSerial,
                OrderStatusCallback.create(orderStatusHandler));
    }

    /**
     * 会话状态监听，显示消息时交给处理器处理
     */
    public static class SdkListener implements StatusListener, MessageShower {
        /**
         * Registers itself as UserManager's message shower while enabled and clears it when
         * disabled. showMessage ignores the message text and hands this listener to the handler.
         */
        private Context context;
        private SessionFailedHandler listener;

        public SdkListener(Context context, SessionFailedHandler listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onComplete() {
            UserManager.getInstance().notifySessionComplete(context);
        }

        @Override
        public void showMessage(Context context, String message) {
            if (listener != null) {
                listener.onCheck(context, this);
            }
        }

        @Override
        public void onStateChanged(boolean enabled) {
            if (enabled) {
                UserManager.getInstance().setMessageShower(this);
            } else {
                UserManager.getInstance().setMessageShower(null);
            }
        }

        @Override
        public String getLabel() {
            return "91";
        }
    }

    /**
     * 设置是否打开百度游戏SDK日志
     *
     * @param enabled 是否开启日志打印，true 开启，false 关闭
     */
    public static void setLogEnabled(Context context, boolean enabled) {
        UserManager.getInstance().setLogEnabled(context, enabled);
    }

    /**
     * 设置屏幕方向
     *
     * @param orientation 横屏: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  竖屏:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
     */
    public static void setScreenOrientation(Context context, int orientation) {
        UserManager.getInstance().setScreenOrientation(context, orientation);
    }
}
