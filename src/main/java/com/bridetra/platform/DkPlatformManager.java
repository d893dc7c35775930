/*
 * Wraps the SDK's features in one lazily created singleton. initSdk keeps the host activity and
 * settings, shows a start dialog while LoginController checks the login state, and reports the
 * init result through DKProCallbackListener after at least three seconds. syncLoginState posts the
 * current Baidu user to the server. SyncLoginCallback stores the reply in preferences, LoginCache
 * and static fields. The suspension-menu methods copy those static fields, plus four fixed
 * entries, into SuspensionWindow's static fields. Most methods read the context and settings that
 * initSdk sets, so initSdk must run first, and initApplication must run before it because
 * TiebaSDK.init uses the stored application.
 */
package com.bridetra.platform;

import com.baidu.bdgame.sdk.core.UserManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.controller.LoginController;
import com.bridetra.platform.function.DkFunctionHandler;
import com.bridetra.platform.single.crash.CrashHandler;
import com.bridetra.platform.model.AppInfoResponse;
import com.bridetra.platform.model.MenuItem;
import com.bridetra.platform.model.SavedAccount;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.session.DkSessionManager;
import com.bridetra.platform.suspension.SuspensionWindow;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.model.ImportantInfo;
import com.bridetra.platform.ui.model.SuspensionItem;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.ui.manager.OverlayManager;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.DebugConfig;
import com.bridetra.platform.util.LoginCache;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.FullscreenDialog;
import com.bridetra.platform.view.PageNotifier;
import com.bridetra.platform.view.StartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类为SDK功能接口的封装类
 */
@SuppressLint("HandlerLeak")
public class DkPlatformManager {
    /**
     * Created once in the private constructor and handed out through getLoginController.
     */
    private LoginController loginController;
    private DkFunctionHandler functionHandler;
    /**
     * Set only by getInstance and never reset, so every caller shares one manager for the life of
     * the process.
     */
    private static DkPlatformManager instance;
    /**
     * The activity passed to initSdk. It stays null until initSdk gets a non-null activity and
     * settings, which is what isContextReady and getActivity depend on.
     */
    private Context context;
    /**
     * getAppId and getAppKey read this without a null check, so they need a successful initSdk
     * first.
     */
    private DkPlatformSettings settings;
    private DkLog logger = DkLog.getLogger(DkPlatform.class.getName());
    private StartView startView;
    /**
     * Holds startView as its content and is cancelled by finishStartView once the minimum display
     * time has passed.
     */
    private FullscreenDialog loadingDialog;
    /**
     * Taken in initSdk just before the login check; finishStartView measures elapsed time from it.
     */
    private long startTime;
    /**
     * Set by initApplication and passed to TiebaSDK.init at the end of initSdk, so it is null
     * there if initApplication was never called.
     */
    private Application application;

    /**
     * Registers the app key, channel, app id and version name with DKGameSDK. It runs inside
     * initSdk's try block, so an exception here skips push and the debug dialog but not the rest
     * of initSdk.
     */
    private void initDkGameSdk() {
        DKGameSDK.init(context, settings.getAppkey());
        DKGameSDK.init(context, "YOUR_DKGAME_APP_KEY");
        DKGameSDK.setAppChannel(context, settings.getAppid(), true, settings.getAppkey());
        DKGameSDK.setAppChannel(context, settings.getAppid(), true, "YOUR_DKGAME_APP_KEY");
        DKGameSDK.setAppVersionName(settings.getmVersionName(), settings.getAppkey());
        DKGameSDK.setOn(context, "YOUR_DKGAME_APP_KEY");
    }

    /**
     * Only the latest callback is kept, so a reply to an earlier request is delivered to whichever
     * callback the most recent syncLoginState call stored.
     */
    private IDKSDKCallBack initCallback;

    /**
     * Returns silently when no user is logged in or the current user is null; in those cases no
     * request is sent and the callback never fires. Otherwise command 9150 is posted and
     * SyncLoginCallback answers with message 1021 or 1022.
     */
    public void syncLoginState(IDKSDKCallBack callback) {
        initCallback = callback;
        if (!UserManager.getInstance().isLoggedIn(context)) {
            return;
        }
        BDPlatformUser bdUser = UserManager.getInstance().getCurrentUser(context);
        if (bdUser != null) {
            // The body carries the uid, the platform id from getPlatformId (for example "3" for a
            // non-guest Baidu user) and the OAuth access token.
            String postData = RequestFactory.getInstance().buildSyncLoginRequest(bdUser.getUid(),
                    getPlatformId(bdUser.getUserType()), bdUser.getBaiduOAuthAccessToken());
            HttpManager.getInstance().sendRequest(Constants.TIPS_INFO_URL, 9150, postData, new SyncLoginCallback());
        }
    }

    /**
     * 实现synLogin功能必须的回调接口
     */
    class SyncLoginCallback implements HttpCallback {
        /**
         * Casts the reply to AppInfoResponse and moves its fields into the static state that later
         * suspension-menu calls copy. Everything up to starting the suspension view happens before
         * the user check below, so those fields are updated even when the method stops early.
         */
        @Override
        public void onSuccess(int cmdId, ResponseData data, int responseId) {

            // 应答数据
            AppInfoResponse appInfoResponse = (AppInfoResponse) data;
            // These stay static so that a later showSuspensionMenuOnStart, which may run with a
            // different context, still sees the last synced values.
            syncToken = appInfoResponse.getSyncToken();
            syncUserId = appInfoResponse.getSyncUserId();
            suspensionItems = appInfoResponse.getSuspensionItems();
            String sessionId = appInfoResponse.getSessionId();
            String dkUserId = appInfoResponse.getDkUserId();
            String servicePhone = appInfoResponse.getServicePhone();
            // 保存游客信息
            visitorInfo = appInfoResponse.getVisitorInfo();

            // 保存应用url和版本号
            String dkAppUrl = appInfoResponse.getDkAppUrl();
            // showSuspensionMenuOnStart reads these two keys back to decide whether the helper
            // package must be downloaded; both must be non-empty for that check to run.
            DkPreferences.getInstance(context).putString("dkAppUrl", dkAppUrl);
            String dkAppVersion = appInfoResponse.getDkAppVersion();
            DkPreferences.getInstance(context).putString("dkAppVersion", dkAppVersion);

            // 启动悬浮窗口
            DkPlatform.startSuspensionView(suspensionItems);

            // If the user is gone when the reply arrives, the method ends here: no session, cached
            // account or identity data is saved, and initCallback is not called.
            BDPlatformUser user = UserManager.getInstance().getCurrentUser(context);
            if (user == null) {
                ToastUtil.show(context, "BDPlatformUser为空");
                return;
            }

            String openid = user.getUid();

            // #begin 将用户信息缓存sessionId
            DkPreferences.getInstance(context).putString("91sessionId", sessionId);
            DkPreferences.getInstance(context).putString("dkuserid", dkUserId);
            // The synced account is saved for the next automatic login (LoginCache).
            SavedAccount saved = new SavedAccount();
            saved.setAppId(getAppId());
            saved.setAppKey(getAppKey());
            saved.setUid(openid);
            saved.setToken(sessionId);
            saved.setUserName(user.getDisplayName());
            saved.setLoginType(getPlatformId(user.getUserType()));
            saved.setPostBduss(user.getBaiduBDUSS());
            saved.setBdUserId(dkUserId);
            LoginCache.saveUserInfo(saved);

            // Uses the singleton's context, which is the same object as context here, so both
            // handles write the same preferences.
            DkPreferences ps = DkPreferences.getInstance(DkPlatformManager.getInstance().getContext());

            //实名认证部分
            boolean identification = appInfoResponse.getIdentification();
            String identifyname = appInfoResponse.getIdentifyName();
            String identifynumber = appInfoResponse.getIdentifyNumber();
            // Keys are suffixed with the uid so each account keeps its own identity data; uid
            // "123" is stored under "identification123".
            ps.putBoolean("identification"+openid, identification);
            ps.putString("identifyname"+openid, identifyname);
            ps.putString("identifynumber"+openid, identifynumber);
            ps.putString("servicephonenum", servicePhone);

            // 1021 marks a successful sync; onFailure uses 1022 for every error.
            String msgjson = RequestFactory.getInstance().buildMessageJson(1021);

            // #end
            if (null != initCallback) {
                initCallback.onResponse(msgjson);
            }
        }

        /**
         * 请求出错时以1022回调结果
         */
        @Override
        public void onFailure(int cmdId, int errorCode, int responseId, String errorMsg) {
            // Nothing is saved on failure, so the static menu fields and preferences keep the
            // values of the last successful sync.
            String msgjson = RequestFactory.getInstance().buildMessageJson(1022);
            if (null != initCallback) {
                initCallback.onResponse(msgjson);
            }
        }

        /**
         * Status and progress updates are not used by the sync flow.
         */
        @Override
        public void onStatus(CallbackStatus status, int responseId) {

        }

        @Override
        public void onProgress(long current, long total, int responseId) {
        }
    }

    /**
     * Null until the first successful sync; each menu build copies it into
     * SuspensionWindow.importantInfo.
     */
    private static ImportantInfo visitorInfo;

    /**
     * The window built by showSuspensionMenuOnStart. releaseSuspensionManager releases it before a
     * new one is made, so at most one is kept here.
     */
    private SuspensionWindow suspensionManager;

    /**
     * Server-supplied menu items, replaced on every successful sync. showSuspensionMenuOnStart
     * works on a copy so its fixed entries never pile up in this list.
     */
    private static ArrayList<MenuItem> suspensionItems = new ArrayList<MenuItem>();
    /**
     * These are copied into SuspensionWindow.starRank and memberLevel only when non-null, so
     * before a sync the window keeps whatever values it already had.
     */
    private static String syncToken;
    private static String syncUserId;


    /**
     * The raw list goes straight to buildSuspensionMenu, which appends four entries to it. The
     * list must be mutable, and passing the same list again adds four more entries each time.
     */
    @SuppressWarnings("unchecked")
    public void showSuspensionMenu(ArrayList items) {
        buildSuspensionMenu(items, false);
    }


    /**
     * Private so that getInstance is the only way to obtain the manager and its two controllers.
     */
    private DkPlatformManager() {
        loginController = new LoginController();
        functionHandler = new DkFunctionHandler();
    }

    /**
     * Set only by showSuspensionMenuOnStart. Until then buildSuspensionMenu skips the menu part
     * and only does the Tieba login.
     */
    private Context appContext;

    /**
     * A fixed version string; it is not read from settings.
     */
    public String getSdkVersion() {
        return "3.2.0";
    }


    /**
     * With appContext set, appends the fixed entries to menuItems, maps every item to a
     * SuspensionItem, publishes the result through SuspensionWindow's static fields and broadcasts
     * an update from context. menuItems must be non-null, because add is called before the null
     * test.
     */
    public void buildSuspensionMenu(List<MenuItem> menuItems, boolean isOnActStart) {

        if (appContext != null) {
            ArrayList<SuspensionItem> tmpItems = new ArrayList<SuspensionItem>();

            // 填充悬浮窗菜单项数据
            MenuItem itemCenter = new MenuItem();
            itemCenter.setName("个人中心");
            menuItems.add(itemCenter);

            MenuItem itemService = new MenuItem();
            itemService.setName("客服");
            menuItems.add(itemService);

            MenuItem itemUpdate = new MenuItem();
            itemUpdate.setName("安全升级");
            menuItems.add(itemUpdate);

            MenuItem itemAct = new MenuItem();
            itemAct.setName("活动");
            menuItems.add(itemAct);

            if (menuItems != null) {
                for (int i = 0; i < menuItems.size(); i++) {
                    SuspensionItem badgeItem = new SuspensionItem();
                    // The index is the list position, so server items come first; with two server
                    // items, 个人中心 gets index 2.
                    badgeItem.setIndex(i);
                    badgeItem.setName(menuItems.get(i).getName());
                    badgeItem.setIcon(menuItems.get(i).getIcon());
                    badgeItem.setValue(menuItems.get(i).getValue());

                    // 添加背景图
                    if (badgeItem.getName().equals("个人中心")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_user_account_selector"));
                    } else if (badgeItem.getName().equals("消息")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_message_selector"));
                    } else if (badgeItem.getName().equals("论坛")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_forum_selector"));
                    } else if (badgeItem.getName().equals("客服")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_customer_selector"));
                    } else if (badgeItem.getName().equals("安全升级")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_safeupdate_selector"));
                    } else if (badgeItem.getName().equals("礼包")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_gifts_selector"));
                    } else if (badgeItem.getName().equals("贴吧")) {
                        badgeItem.setIcon(ResourceUtil.getDrawableId(appContext,
                                "dk_suspension_bar_selector"));
                    }

                    tmpItems.add(badgeItem);
                }
            }

            // 表示初始化悬浮按钮的位置
            OverlayManager.getInstance().setResetPosition(true);

            // SuspensionWindow可获取的信息写入静态变量
            SuspensionWindow.badgeItems = tmpItems;
            SuspensionWindow.importantInfo = visitorInfo;

            if (syncToken != null) {
                SuspensionWindow.starRank = syncToken;
            }
            if (syncUserId != null) {
                SuspensionWindow.memberLevel = syncUserId;
            }

            // Sent from context, the activity given to initSdk, not from appContext.
            Intent broadcast = new Intent("com.bridetra.ACTION_VISITOR_UPDATE");
            context.sendBroadcast(broadcast);
        }

        // 登录贴吧
        BDPlatformUser user = UserManager.getInstance().getCurrentUser(context);
        // A platform id ending in "3" only comes from a non-guest Baidu user in getPlatformId;
        // guests map to "0" and skip the Tieba login.
        if (user != null && getPlatformId(user.getUserType()).endsWith("3")) {
            BDPlatformUser baiduUser = UserManager.getInstance().getCurrentUser(context);
            TiebaSDK.syncLogin(baiduUser.getBaiduAccountName(), baiduUser.getBaiduBDUSS(),
                    baiduUser.getBaiduOAuthAccessToken(), baiduUser.getBaiduOAuthUid(), context);
        }
    }

    // 生成组装悬浮窗所需的数据
    public void showSuspensionMenuOnStart(Context context) {
        // Stored before the checks, so a call that returns early still leaves appContext set; a
        // null argument clears it and turns off the menu part of buildSuspensionMenu.
        appContext = context;
        if (null == context) {
            Toast.makeText(context, "context is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // When no one is logged in, any existing window is left untouched.
        if (!UserManager.getInstance().isLoggedIn(context)) {
            Toast.makeText(context, "user unlogin", Toast.LENGTH_SHORT).show();
            return;
        }

        // The old window is released before the static fields it reads are replaced.
        releaseSuspensionManager();

        // Copies the static list so the four fixed entries are added to this call's copy only.
        ArrayList<MenuItem> suspensionItems = new ArrayList<MenuItem>(DkPlatformManager.suspensionItems);
        ArrayList<SuspensionItem> tmpItems = new ArrayList<SuspensionItem>();

        // 填充悬浮窗菜单项数据
        MenuItem itemCenter = new MenuItem();
        itemCenter.setName("个人中心");
        suspensionItems.add(itemCenter);

        MenuItem itemService = new MenuItem();
        itemService.setName("客服");
        suspensionItems.add(itemService);

        MenuItem itemUpdate = new MenuItem();
        itemUpdate.setName("安全升级");
        suspensionItems.add(itemUpdate);

        MenuItem itemAct = new MenuItem();
        itemAct.setName("活动");
        suspensionItems.add(itemAct);

        if (suspensionItems != null) {
            for (int i = 0; i < suspensionItems.size(); i++) {
                SuspensionItem badgeItem = new SuspensionItem();
                badgeItem.setIndex(i);
                badgeItem.setName(suspensionItems.get(i).getName());
                badgeItem.setIcon(suspensionItems.get(i).getIcon());
                badgeItem.setValue(suspensionItems.get(i).getValue());

                // 添加背景图
                if (badgeItem.getName().equals("个人中心")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_user_account_selector"));
                } else if (badgeItem.getName().equals("消息")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_message_selector"));
                } else if (badgeItem.getName().equals("论坛")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_forum_selector"));
                } else if (badgeItem.getName().equals("客服")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_customer_selector"));
                } else if (badgeItem.getName().equals("安全升级")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_safeupdate_selector"));
                } else if (badgeItem.getName().equals("礼包")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_gifts_selector"));
                } else if (badgeItem.getName().equals("贴吧")) {
                    badgeItem.setIcon(ResourceUtil.getDrawableId(context,
                            "dk_suspension_bar_selector"));
                }

                tmpItems.add(badgeItem);
            }
        }

        // 表示初始化悬浮按钮的位置
        OverlayManager.getInstance().setResetPosition(true);

        // SuspensionWindow可获取的信息写入静态变量
        SuspensionWindow.badgeItems = tmpItems;
        SuspensionWindow.importantInfo = visitorInfo;

        if (syncToken != null) {
            SuspensionWindow.starRank = syncToken;
        }
        if (syncUserId != null) {
            SuspensionWindow.memberLevel = syncUserId;
        }

        // Built after the static fields are assigned, so it sees this call's items.
        suspensionManager = new SuspensionWindow(
                context);

        // The helper check needs a network connection and both preference values, which exist only
        // after a successful sync.
        if (NetworkChecker.isNetworkAvailable(context)) {
            // 应用URL部分
            String installUrl = DkPreferences.getInstance(context)
                    .getString("dkAppUrl");
            String installAppVersion = DkPreferences.getInstance(context)
                    .getString("dkAppVersion");
            if (!TextUtils.isEmpty(installUrl)
                    && !TextUtils.isEmpty(installAppVersion)) {
                /**
                 * 检测安全更新版本是否需要更新
                 */
                if (!ApkInstallChecker.isInstalled(context, "com.bridetra.game.helper",
                                installAppVersion)) {
                    // 有新版本的安全更新版 下载且安装
                    ApkInstallChecker.setDownloadUrl(installUrl);
                    // 不是在服务中进行的下载
                    ApkInstallChecker.setInService(false);
                    // Starts a download only when the helper package is not installed at the
                    // stored version; setInService(false) marks it as started outside a service.
                    ApkInstallChecker.startDownload();
                }
            }
        }
    }

    /**
     * Safe to call repeatedly, because the field is nulled after release.
     */
    public void releaseSuspensionManager() {
        if (suspensionManager != null) {
            suspensionManager.release();
            suspensionManager = null;
        }
    }

    /**
     * Order matters: the callback is stored before the start dialog and the login check, so
     * finishStartView can report through it.
     */
    public void initSdk(Activity activity, DkPlatformSettings settings,
                        IDKSDKCallBack callback) {

        // Runs before anything else so the debug settings apply to the steps below.
        DebugConfig.applyDebugSwitch();

        // If either argument is null, context and settings keep their previous values; on a first
        // call they stay null and the start dialog is skipped.
        if (activity != null && settings != null) {
            this.context = activity;
            this.settings = settings;
        } else {
            ToastUtil.show(activity, "初始化失败");
        }

        // finishStartView delivers the init result through this listener.
        DKProCallbackListener.setmOnInitCompleteListener(callback);

        if (this.context != null) {
            startView = new StartView(context);
            loadingDialog = new FullscreenDialog(context,
                    ResourceUtil.getStyleId(context, "fullscreen_dialog"));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(startView);
            loadingDialog.show();
            startView.startAnimation();
        }

        // Taken after the dialog is shown, so the three-second minimum is counted from here.
        startTime = System.currentTimeMillis();

        // Every result goes to finishStartView; result 1 also starts PageNotifier first.
        loginController.checkLoginState(context, new LoginResultCallback() {

            @Override
            protected void onResult(int result) {
                if (result == 1) {
                    PageNotifier.start();
                }
                finishStartView(startView, startTime, result);
            }

        });

        // 初始化Pref
        setupSuspensionPrefs();
        // An exception in any of these three steps skips the rest of the block and is only logged;
        // Tieba initialisation below still runs.
        try {
            // 务必将appid, appkey等信息传递给多渠道管理Helper

            initDkGameSdk();
            startPush();

            DebugConfig.showConfigDialog(context);
        } catch (Exception e) {
            Log.i(" TiebaSDK.init", "初始化异常");
        }

        // 初始化贴吧sdk
        TiebaSDK.init(application);

        // 设置from字段
        TiebaSDK.setFrom("BDGameSDK");
    }

    /**
     * 初始化Frontia及未捕获异常工具
     */
    public void initApplication(Application application) {
        // Kept for TiebaSDK.init, which initSdk calls later.
        this.application = application;
        FrontiaApplication.initFrontiaApplication(application);

        // 初始化catch未捕获异常工具
        try {
            // If the crash handler fails to initialise, the same handler reports the failure.
            CrashHandler.getInstance().init(application);
        } catch (Exception e) {
            CrashHandler.getInstance().reportException(e);
        }
    }

    /**
     * 悬浮窗需要持续获取的信息写入SharedPreferences。
     */
    private void setupSuspensionPrefs() {
        // Stores the app id, app key and game category in preferences so the suspension window can
        // read them later without the settings object.
        DkPreferences.getInstance(context).putString("mAppid", settings.getAppid());
        DkPreferences.getInstance(context).putString("mAppkey", settings.getAppkey());
        DkPreferences.getInstance(context).putInt("mGameCategory", settings.getGameCategory().getValue());
    }

    private void startPush() {
        // The push API key comes from Constants.
        PushManager.startWork(context, 0, Constants.BAIDU_PUSH_API_KEY);
    }

    public LoginController getLoginController() {
        return loginController;
    }

    /**
     * Does nothing, and never calls the callback, until initSdk has set a context.
     */
    public void dispatchIntent(Context context, Intent intent,
                               IDKSDKCallBack callback) {
        logger.info(instance.toString());
        if (!isContextReady()) {
            return;
        }
        functionHandler.handleIntent(context, intent, callback);
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized DkPlatformManager getInstance() {
        if (instance == null) {
            instance = new DkPlatformManager();
        }
        return instance;
    }

    /**
     * Passes no callback, so the login result only reaches listeners registered elsewhere.
     */
    public void showLogin() {
        if (!isContextReady()) {
            return;
        }
        loginController.login(context, (IDKSDKCallBack) null);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return settings.getAppid();
    }

    public String getAppKey() {
        return settings.getAppkey();
    }

    /**
     * Returns true when settings are missing or orient is non-zero, so only an orient value of 0
     * means portrait.
     */
    public boolean isLandscape() {
        if (settings != null) {
            return settings.getOrient() != 0;
        }
        return true;
    }

    public boolean isContextReady() {
        if (context == null) {
            return false;
        }
        return true;
    }

    public void setSuspendWindowListener(IDKSDKCallBack listener) {
        // Records in the debug configuration that a suspend-window callback was registered.
        DebugConfig.putConfigValue("DKSuspendWindowCallBack悬浮窗回调方法", "true");
        DKProCallbackListener.setDKSuspendWindowListener(listener);
    }

    /**
     * 设置自动登录失败后的回调函数
     */
    public void setSessionFailedListener(IDKSDKCallBack callBack) {
        DKProCallbackListener.setmOnsessionFailedListener(callBack);
    }

    public void showSuspendWindow() {
        DialogManager.getDialogInstance().showSuspendDialog();
    }

    /**
     * A null listener is ignored, and so is a null one in closeAdPage.
     */
    public void showAdPage(DkPageCallbackListener.AdPageListener listener) {
        if (listener != null) {
            listener.showView();
        }
    }

    public void closeAdPage(DkPageCallbackListener.AdPageListener listener) {
        if (listener != null) {
            listener.closeView();
        }
    }

    /**
     * Keeps the start view up for at least three seconds, then stops it, cancels the dialog and
     * reports the result. new Handler() binds to the calling thread's Looper, so this must run on
     * a thread that has one.
     */
    private void finishStartView(final StartView startView, long startTime, final int result) {

        long makeupIntervalue = System.currentTimeMillis() - startTime;

        // 启动页至少显示3秒
        if (makeupIntervalue >= 0 && 3000L > makeupIntervalue) {
            // An elapsed time of 1200 ms posts the finish after 1800 ms. A negative elapsed time,
            // or one of 3000 ms or more, finishes at once in the else branch.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // In the delayed path an exception is only printed, so onInitComplete can be
                    // skipped; the immediate path has no such guard.
                    try {
                        startView.stopAnimation();
                        startView.release();
                        loadingDialog.cancel();
                        DKProCallbackListener.onInitComplete(RequestFactory.getInstance().buildInitResultJson(result));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000L - makeupIntervalue);
        } else {
            startView.stopAnimation();
            startView.release();
            loadingDialog.cancel();
            DKProCallbackListener.onInitComplete(RequestFactory.getInstance().buildInitResultJson(result));
        }
    }

    /**
     * Maps user types to ids: Baidu to "3", or "0" for a logged-in guest; _91 to "2"; Bridetra to
     * "1"; any other type or a null type to null. The guest flag is read from the current user,
     * not from pid.
     */
    private String getPlatformId(BDPlatformUser.UserType pid) {
        BDPlatformUser user = UserManager.getInstance().getCurrentUser(context);

        String platformid = null;
        if (pid == null) {
            return null;
        }
        if (pid == BDPlatformUser.UserType.Baidu) {
            // 百度登录传3，登录成功的游客传0
            platformid = "3";
            // The guest test runs only while someone is logged in, so a logged-out Baidu type
            // stays "3".
            if (UserManager.getInstance().isLoggedIn(DkPlatformManager.getInstance().getContext())) {
                if (user.isGuest()) {
                    platformid = "0";
                }
            }
        } else if (pid == BDPlatformUser.UserType._91) {
            platformid = "2";
        } else if (pid == BDPlatformUser.UserType.Bridetra) {
            platformid = "1";
        }
        return platformid;

    }

    public static SynLoginUserInfo getSynLoginUserInfo() {
        return LoginUtil.getSynLoginUserInfo();
    }

    public static SynLoginUserInfo getCachedLoginUserInfo() {
        return LoginUtil.getCachedLoginUserInfo();
    }

    // ---- The members that the platform's pages and helpers use.

    public Activity getActivity() {
        // The cast returns the activity passed to initSdk, or null before initSdk has run.
        return (Activity) context;
    }

    public DkFunctionHandler getFunctionHandler() {
        return functionHandler;
    }

    /** The platform page that shows now, or null. */
    public DKContainerActivity getCurrentActivity() {
        // Delegates to the function handler, which tracks the platform page.
        return functionHandler.getCurrentActivity();
    }

    /** Forgets the remembered login and the platform session. */
    public void clearLoginState() {
        // Clears the remember-login flag and the session together, so an automatic login will not
        // reuse the old session.
        DkPreferences.getInstance(context).putBoolean("dk_remember_login_state", false);
        DkSessionManager.getInstance().clearSession();
    }

}
