package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.BaiduBeanDetailActivity;
import com.baidu.platformsdk.BindPhoneActivity;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ModifyPasswordActivity;
import com.baidu.platformsdk.OrderDetailActivity;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.VisitorBindActivity;

/**
 * The platform behind BDGameSdkFacade: it opens the session with the server, keeps the logged-in
 * account (through SessionManager), and starts the login, cashier and account screens. The screens
 * report through their result extras, which reach the caller's callback.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public String getVersion() {
        return SdkConstants.sdkVersion;
    }

    /**
     * Takes the game's settings, drops any account held, and opens the session with the server in
     * the background (the passport SDK is set up once it is open).
     */
    public void init(Context context, BDPlatformSetting setting) {
        Context appContext = context.getApplicationContext();
        SdkConstants.domain = setting.getDomain();
        SdkConstants.environment = setting.getOrientation();
        AccountCache.getInstance().setApp(String.valueOf(setting.getAppID()), setting.getAppKey());
        SessionManager.getInstance().init(appContext);
        BdGameApi.startTask(appContext, new PassportSdkComponent(appContext) {
            @Override
            public void onResult(Context context, int code, String msg) {
                Logger.info("BaiduPlatformSDK", "init failed " + code + " " + msg);
            }

            @Override
            public void onStart(Context context) {
            }
        });
    }

    /**
     * Keeps a user that the DK platform logged in before, for the login screen's token login.
     */
    public void keepDkLogin(String username, String token) {
        SdkConstants.dkUserName = username;
        SdkConstants.dkToken = token;
    }

    public void login(Context context, Callback2<Void> callback) {
        startForResult(context, new Intent(context, LoginActivity.class), -1002, callback);
    }

    public void loginWithMode(Context context, Callback2<Void> callback) {
        login(context, callback);
    }

    /** A guest logs in with a full account: the login screen opens without auto login. */
    public void ensureLogin(Context context, Callback2<Void> callback) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.autoLoginExtraKey, false);
        startForResult(context, intent, -1002, callback);
    }

    /** Clears the saved sign of the account and ends its login. */
    public void logout(final Context context, final Callback2<Void> callback) {
        BdGameApi.clearSessionAsync(context, new Callback2<Void>() {
            @Override
            public void onResult(int resultCode, String resultMsg, Void result) {
                destroy(context);
                if (callback != null) {
                    callback.onResult(resultCode, resultMsg, result);
                }
            }
        });
    }

    /** Ends the login: the keep-alive stops and the logout is broadcast. */
    public void destroy(Context context) {
        SessionManager.getInstance().resetLoginState(context.getApplicationContext());
        SessionManager.getInstance().logout(context.getApplicationContext());
    }

    /** This SDK shows no toolbar of its own; the floating window belongs to the DK platform. */
    public void showToolbar(Context context) {
    }

    public boolean isLoggedIn(Context context) {
        return SessionManager.getInstance().isLoggedIn();
    }

    /** The logged-in account's user id, or null. */
    public String getUsername(Context context) {
        UserAccount account = SessionManager.getInstance().getAccount();
        return account == null ? null : account.getUserId();
    }

    /** The logged-in account's access token, or null. */
    public String getAccountId(Context context) {
        return SessionManager.getInstance().getAccessToken();
    }

    public BDPlatformUser getCurrentUser(Context context) {
        UserAccount account = SessionManager.getInstance().getAccount();
        return account == null ? null : account.toPlatformUser(context);
    }

    /** A session is valid while an account with a sign is logged in. */
    public boolean checkSession(Context context) {
        UserAccount account = SessionManager.getInstance().getAccount();
        return account != null && account.getSession() != null
                && !TextUtils.isEmpty(account.getSession().getSign());
    }

    /**
     * Opens the cashier for the order; false when no one is logged in or the order is not valid.
     */
    public boolean pay(Context context, final PayOrderInfo orderInfo, String customSubmitXml,
                       final Callback2<PayOrderInfo> callback) {
        if (!isLoggedIn(context) || orderInfo == null || !orderInfo.isCooperatorOrderSerialValid()) {
            return false;
        }
        Intent intent = new Intent(context, CashierDeskActivity.class);
        intent.putExtra(CashierDeskActivity.orderExtraKey, orderInfo);
        intent.putExtra("callback_extra", customSubmitXml);
        startForResult(context, intent, -3001, new Callback2<Void>() {
            @Override
            public void onResult(int resultCode, String resultMsg, Void result) {
                callback.onResult(resultCode, resultMsg, orderInfo);
            }
        });
        return true;
    }

    public boolean queryOrderStatus(Context context, String cpOrderSerial,
                                    final Callback2<OrderStatus> callback) {
        if (TextUtils.isEmpty(cpOrderSerial)) {
            return false;
        }
        return SdkRequests.queryCpOrderStatus(context, cpOrderSerial, new Callback2<OrderInfo>() {
            @Override
            public void onResult(int resultCode, String resultMsg, OrderInfo result) {
                callback.onResult(resultCode, resultMsg, result == null ? null : result.toOrderStatus());
            }
        });
    }

    /** A guest binds a full account. */
    public void bindVisitor(Context context, Callback2<Void> callback) {
        startForResult(context, new Intent(context, VisitorBindActivity.class), -2001, callback);
    }

    /** Whether the logged-in account has a phone bound. */
    public boolean isPhoneBound(Context context) {
        return BdGameApi.isPhoneBound(context);
    }

    /** Whether the logged-in account is a visitor's (guest) account. */
    public boolean isGuestMode(Context context) {
        UserAccount account = SessionManager.getInstance().getAccount();
        return account != null && account.isGuest();
    }

    /** Binds a phone to the logged-in account. */
    public void bindPhone(Context context) {
        startScreen(context, new Intent(context, BindPhoneActivity.class)
                .putExtra(BindPhoneActivity.EXTRA_USER, BdGameApi.getCurrentUserView(context)));
    }

    /** Changes the bound phone: the screen checks the old phone first. */
    public void modifyBindPhone(Context context) {
        bindPhone(context);
    }

    public void modifyPassword(Context context) {
        startScreen(context, new Intent(context, ModifyPasswordActivity.class)
                .putExtra(ModifyPasswordActivity.userExtraKey, BdGameApi.getCurrentSessionInfo(context)));
    }

    /** The account's orders. */
    public void showRechargeHistory(Context context) {
        startScreen(context, new Intent(context, OrderDetailActivity.class));
    }

    /** The account's bean balance and its changes. */
    public void showBalanceDetail(Context context) {
        startScreen(context, new Intent(context, BaiduBeanDetailActivity.class));
    }

    private static void startScreen(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The account's balance in yuan; false when no full account is logged in. */
    public boolean queryBalance(Context context, final Callback2<Double> callback) {
        return SdkRequests.queryBalance(context, new Callback2<BalanceInfo>() {
            @Override
            public void onResult(int resultCode, String resultMsg, BalanceInfo result) {
                callback.onResult(resultCode, resultMsg, result == null ? null
                        : (double) result.getAmount() / result.getPrecision());
            }
        });
    }

    /** The check that found the session invalid is done: the login ends. */
    public void notifySessionComplete(Context context) {
        SessionManager.getInstance().resetLoginState(context);
    }

    public void setMessageShower(MessageShower shower) {
        SessionManager.getInstance().setCallback(shower);
    }

    public void setLogEnabled(Context context, boolean enabled) {
        SdkConstants.debugMode = enabled;
    }

    public void setScreenOrientation(Context context, int orientation) {
        SdkConstants.environment = orientation;
    }

    /**
     * Opens a screen from any context through AssistActivity, and hands its result extras to the
     * callback; a screen left without a result gives defaultCode.
     */
    private static void startForResult(Context context, final Intent screen, final int defaultCode,
                                       final Callback2<Void> callback) {
        AssistActivity.setPendingHandler(new AssistHandler() {
            @Override
            public void attach(Activity activity) {
                activity.startActivityForResult(screen, 1);
            }

            @Override
            public boolean handleActivityResult(Activity activity, int requestCode, int resultCode,
                                                Intent data) {
                int code = data == null ? defaultCode
                        : data.getIntExtra("intent_key_callback_result_code", defaultCode);
                String desc = data == null ? null : data.getStringExtra("intent_key_callback_result_desc");
                if (code == 0) {
                    TickAlarm.startTick(activity.getApplicationContext());
                }
                if (callback != null) {
                    callback.onResult(code, desc, null);
                }
                return true;
            }
        });
        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
