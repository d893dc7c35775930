/*
 * Acts as the single platform delegate behind the SDK. It validates the host's manifest meta-data
 * and stores the app id, key and channel in shared static settings. It then initialises SDK
 * services, deferring the init callback to mobile authentication in pay mode when the network is
 * up. After the splash it sets up pay channels, scans installed packages in the background and
 * starts push. Payment calls open a container activity through an intent. Most other entry points
 * are gated by the activity stored in initSdk and by gameInfo, which only setGameInfo assigns, or
 * they forward directly to account, order, lottery and dialog helpers.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.ads.GameInitManager;
import com.bridetra.platform.single.ads.MobileLoginManager;
import com.bridetra.platform.single.ads.MobilePayQuery;
import com.bridetra.platform.single.ads.OrderQueryManager;
import com.bridetra.platform.single.ads.PayChannelManager;
import com.bridetra.platform.single.ads.VerifyManager;
import com.bridetra.platform.single.bdpass.AccountManager;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCompleteCallback;
import com.bridetra.platform.single.common.ParamEncoder;
import com.bridetra.platform.single.common.SdkInitializer;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.draw.LotteryManager;
import com.bridetra.platform.single.gameplus.sysinfo.ApkVerifier;
import com.bridetra.platform.single.gameplus.sysinfo.AppPackageUtil;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.order.query.OrderQueryTask;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.GoodGameDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.TimeoutTimer;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lazily created singleton; the private constructor forces every caller through getInstance, so
 * all fields below are shared process-wide.
 */
public class PlatformImpl implements PlatformDelegate {

    private Logger logger = Logger.create(PlatformImpl.class.getSimpleName());

    /**
     * Application context, overwritten by checkLaunchable, initSdk, pay, payWithOrder and
     * setAppContext; getAppContext logs and returns null while it is unset.
     */
    private Context appContext;
    /**
     * Holds the activity passed to initSdk, typed as Context; isSdkReady and registerCallback
     * return early while it is null, and dismissSplash stops before starting push unless it is an
     * Activity.
     */
    private Context activity;
    /**
     * Rewritten on every getPhoneInfo call, so it reflects only the most recent lookup.
     */
    private boolean phoneNumberFound = false;

    private SdkMode sdkMode;

    /**
     * Assigned only through setGameInfo; while null, the suspend window, lottery and bindAccount
     * paths are unavailable and showExitDialog starts the timeout timer instead.
     */
    private DKCrossRecommendData gameInfo;

    private boolean landscape = false;
    private Activity hostActivity;
    /**
     * Guards showExitDialog so the timeout timer starts at most once between initSdk calls;
     * initSdk resets it to false.
     */
    private boolean initStarted;
    /**
     * Written by the background task in loadInstalledApks; it is null before the first scan
     * finishes, during a rescan, and when the package lookup returns null.
     */
    public JSONArray allApkList;
    private static PlatformImpl instance;

    private PlatformImpl() {
    }

    /**
     * Synchronized so that two threads racing on first use cannot each create an instance.
     */
    public static synchronized PlatformImpl getInstance() {
        if (instance == null) {
            instance = new PlatformImpl();
        }
        return instance;
    }

    @Override
    public boolean checkLaunchable(Activity queryHistoryActivity) {
        String bridetraAppid = null;
        String bridetraAppkey = null;
        String bridetraChannelid = null;
        String sdkverTag = null;

        // The application context is captured before the meta-data read, so the Toasts below have
        // a context even when validation fails.
        appContext = queryHistoryActivity.getApplicationContext();

        // Any failure here returns false, including a missing key whose null value is dereferenced
        // by toString and a package-name lookup failure.
        try {
            ApplicationInfo appInfo = queryHistoryActivity.getPackageManager()
                    .getApplicationInfo(queryHistoryActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            bridetraAppid = appInfo.metaData.get("dksdk_appid").toString();
            bridetraAppkey = appInfo.metaData.get("dksdk_appkey").toString();
            bridetraChannelid = appInfo.metaData.get("dksdk_channel").toString();
            sdkverTag = appInfo.metaData.get("dksdk_ver").toString();
        } catch (Exception e) {
            Log.e("BDGame", "e = " + e);
            e.printStackTrace();
            return false;
        }

        if (null == bridetraAppid || null == bridetraAppkey || null == bridetraChannelid) {
            Log.e("BDGame",
                    "DKPlatform Settings error, please check your settings!");
            return false;
        }

        // appID任意字符长度需控制在4-8位字符
        if (!FormatUtil.isValidAppId(bridetraAppid) || bridetraAppid == null
                || bridetraAppid.length() < 4 || bridetraAppid.length() > 8) {
            logger.debug("appId：" + bridetraAppid);
            Toast.makeText(appContext, "appId为空或者不符合规则，请检查！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        logger.debug("appId：" + bridetraAppid);

        // The dksdk_ver value must equal this exact literal; an empty or different value shows a
        // Toast and fails the check.
        if (TextUtils.isEmpty(sdkverTag) || !sdkverTag.equals("312")) {
            Toast.makeText(appContext, "请设置dksdk_ver为正确的版本号",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // The channel from ApkVerifier wins; the manifest channel is used only when that value is
        // blank after trimming, for example "  ".
        String channel = ApkVerifier.getChannel(appContext);
        if (channel.trim().equals("")) {
            channel = bridetraChannelid;
        }
        // saveSdkConfig appends the app id to the shared URL prefixes once; a second successful
        // check leaves them as they are.
        saveSdkConfig(appContext, bridetraAppid, bridetraAppkey, channel);
        // MTA is configured with the same resolved channel that saveSdkConfig stored, so reports
        // and settings agree.
        MTAReportUtil.getInstance(appContext).initMtaConfig(channel,
                "YOUR_MTA_APP_KEY", "3.1.2");
        return true;
    }

    @Override
    public void initSdk(Activity activity, boolean landscape, SdkMode mode,
            InitCompleteCallback initializeCallback) {
        // The same activity is kept twice: as a Context for null and instanceof checks, and typed
        // for getActivity.
        this.activity = activity;
        this.hostActivity = activity;
        this.landscape = landscape;
        // Resetting this lets the next showExitDialog without gameInfo start the timeout timer
        // again.
        initStarted = false;
        appContext = activity.getApplicationContext();
        // The orientation goes into static settings so that SDK screens opened later can apply it.
        if (landscape) {
            DKSingleSDKSettings.SCREEN_ORIENT = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            DKSingleSDKSettings.SCREEN_ORIENT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        sdkMode = mode;

        // These two initialisers run for every mode before the pay-mode branch.
        SdkInitializer.initialize(activity);
        SdkFacade sdk = SdkFacade.getInstance();
        sdk.init(appContext);

        // Only pay mode with network can defer the callback; every other path calls onComplete
        // synchronously before this method returns.
        if (SdkMode.SDK_PAY == sdkMode) {
            logger.debug("DKPlatform preinitMethod : SdkMode.SDK_PAY");

            String operator = DeviceInfo
                    .getOperatorCode(appContext);

            // 调用第三方通道初始化
            if (NetworkUtils.isNetworkAvailable()) {
                logger.debug("DKPlatform preinitMethod : isNetConnect");

                String[] phoneInfo = getPhoneInfo();

                // An empty operator code defaults to "cm", so mobile authentication is started
                // even when the operator cannot be read.
                if ("".equals(phoneInfo[1])) {
                    phoneInfo[1] = "cm";
                }

                if (!"".equals(phoneInfo[1])) {
                    logger.debug("DKPlatform preinitMethod : initFlag");
                    // The init callback is handed to MobileLoginManager, so completion is reported
                    // from there rather than here.
                    initMobileAuth(phoneInfo, initializeCallback);
                } else {
                    initializeCallback.onComplete();
                }
            } else {
                if ("cm".equals(operator)) {

                }

                initializeCallback.onComplete();
            }
        } else {
            initializeCallback.onComplete();
        }

        logger.debug("DKPlatform preinitMethod : success");
    }

    /**
     * Credentials and callback are set on the shared MobileLoginManager before start, using the
     * activity saved by initSdk.
     */
    private void initMobileAuth(String[] phoneInfo,
            InitCompleteCallback initializeCallback) {
        MobileLoginManager pm = MobileLoginManager.getInstance();

        pm.setCredentials(phoneInfo[0], phoneInfo[1]);
        pm.setCallback(initializeCallback);

        pm.start(this.activity);
    }

    private void initCpWoStore(DKCpWoStoreData mdoData) {
        logger.debug("initCpWoSrore ");
    }

    public Activity getActivity() {
        return hostActivity;
    }

    /**
     * Runs pay-channel setup and the package scan before the Activity check, so those two steps
     * happen even when push setup is skipped.
     */
    @Override
    public void dismissSplash() {
        initPayChannel(appContext);

        loadInstalledApks(appContext);

        try {
            if (!(this.activity instanceof Activity)) {
                Log.e("BDGame",
                        "DKPlatform onCreate : param cannot be activity");
                return;
            }

            // SdkConstants.isInitialized selects which of the two push API keys is used.
            if (SdkConstants.isInitialized) {
                PushManager.startWork(appContext,
                        0, "YOUR_PUSH_API_KEY_1");
            } else {
                PushManager.startWork(appContext,
                        0, "YOUR_PUSH_API_KEY_2");
            }

            PushManager.enableLbs(appContext);
        } catch (Exception e) {
            Log.e("BDGame", "PushManager.startWork  error");
        }

        DeviceInfo.getNetworkType(appContext);

        logger.debug("DKPlatform init : success");
    }

    /**
     * The parameter is ignored; PayChannelManager is initialised with the field this.appContext,
     * and nothing happens outside pay mode.
     */
    private void initPayChannel(Context appContext) {
        if (SdkMode.SDK_PAY == sdkMode) {
            PayChannelManager paycm = PayChannelManager.getInstance();
            paycm.init(this.appContext);

            queryMobilePayChannel();
        }
    }

    /**
     * Concatenates appId + "/" onto the current prefixes unless they already end with it. For
     * example, prefix "x/" and id "1234" give "x/1234/", and a second call leaves "x/1234/".
     */
    private void saveSdkConfig(Context appContext2, String appId,
            String appKey, String channel) {
        // 初始化，获取应用包名及渠道号
        DKSingleSDKSettings.SDK_APPID = appId;
        // These are static, process-wide settings, and each successful checkLaunchable overwrites
        // them.
        DKSingleSDKSettings.SDK_APPKEY = appKey;
        DKSingleSDKSettings.SDK_CHANNELID = channel;
        DKSingleSDKSettings.SDK_PKGNAME = appContext2.getPackageName();
        // Only prefix A is tested, and all four prefixes are appended together whenever A lacks
        // the suffix.
        if (!FormatUtil.urlPrefixA.endsWith(DKSingleSDKSettings.SDK_APPID + "/")) {
            FormatUtil.urlPrefixA += DKSingleSDKSettings.SDK_APPID + "/";
            FormatUtil.urlPrefixC += DKSingleSDKSettings.SDK_APPID + "/";
            FormatUtil.urlPrefixB += DKSingleSDKSettings.SDK_APPID + "/";
            FormatUtil.urlPrefixH += DKSingleSDKSettings.SDK_APPID + "/";
        }

        // 初始化网络相关参数
        DKSingleSDKSettings.PHONE_UA = Build.MODEL;

        logger.info("bridetra appId = " + appId
                + " channelid = " + DKSingleSDKSettings.SDK_CHANNELID + " ver = "
                + "3.1.2_20180426");

        // 基础数据初始化
        logger.debug("initBasicData appId = " + appId
                + " channelid = " + DKSingleSDKSettings.SDK_CHANNELID + " ver = "
                + "3.1.2_20180426");
    }

    /**
     * The scan runs on a background thread, and onPostExecute starts VerifyManager on the main
     * thread whatever the scan returned, including null.
     */
    private void loadInstalledApks(final Context context) {
        // 异步加载安装列表
        new AsyncTask<Void, Void, JSONArray>() {
            protected JSONArray doInBackground(Void... voids) {
                // Clearing first means readers see null during a rescan rather than the previous
                // list.
                if (null != getInstance().allApkList) {
                    getInstance().allApkList = null;
                }
                List<String> list = AppPackageUtil.getThirdPartyPackageNames(context);
                if (list != null) {
                    getInstance().allApkList = new JSONArray(list);
                }
                Logger.logInfo("AllApk:"
                        + String.valueOf(getInstance().allApkList));
                return getInstance().allApkList;
            }

            protected void onPostExecute(JSONArray res) {
                VerifyManager verifyManager = VerifyManager.getInstance();
                verifyManager.start(context);
            }
        }.execute();
    }

    /**
     * A package is kept when its FLAG_SYSTEM bit is clear; for example, flags with FLAG_SYSTEM set
     * give a non-zero AND and are skipped. Any exception yields null instead of a partial list.
     */
    private List<String> getNonSystemPackages(Context context) {
        synchronized (context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> installedPackages = packageManager
                        .getInstalledPackages(PackageManager.GET_PERMISSIONS);
                List<String> packages = new ArrayList<String>();
                for (PackageInfo packageInfo : installedPackages) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        packages.add(packageInfo.packageName);
                    }
                }

                return packages;
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Each null argument is only logged, and the callback is not invoked on those paths.
     */
    @Override
    public void pay(
            Context paramContext,
            GamePropsInfo gamePropsInfo, DKCMMdoData mdoData,
            DKCMYBKData ybkData, final IDKSDKCallBack paramIDKSDKCallback) {
        if (null == paramIDKSDKCallback) {
            Log.e("BDGame", "Payment callback can not be null");
            return;
        }

        if (null == paramContext) {
            Log.e("BDGame", "paramContext can not be null");
            return;
        }

        if (null == gamePropsInfo) {
            Log.e("BDGame", "dkPlatformGameProps can not be null");
            return;
        }

        appContext = paramContext.getApplicationContext();
        String userData = gamePropsInfo.getUserdata();

        // When userData is non-empty and StringUtils.checkUserData accepts it, the callback
        // receives the encoded 3015 result and no activity is opened.
        if ((userData != null && !"".equals(userData))
                && StringUtils.checkUserData(userData)) {
            String retString = ParamEncoder.getInstance().encode(
                    3015, null);
            paramIDKSDKCallback.onResponse(retString);
            return;
        }
        
        Intent mainBaseActivityIntent = new Intent(appContext,
                DKContainerActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DKContainerActivity in the task and clears
        // the activities above it.
        mainBaseActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainBaseActivityIntent.putExtra("cp_to_bridetra_data", gamePropsInfo);
        mainBaseActivityIntent.putExtra("sdk_view_id",
                ViewType.VT_PayMainBaseView.getValue());
        // The mdo and ybk extras are attached only when PHONE_MNC is "cm", and each only when it
        // is present.
        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            if (null != mdoData) {
                mainBaseActivityIntent.putExtra("cm_mdo_data", mdoData);
            }
            if (null != ybkData) {
                mainBaseActivityIntent.putExtra("cm_ybk_data", ybkData);
            }
        }

        // Launching goes through the startup-statistics helper, which receives the caller's
        // context and callback along with the intent.
        SdkInitManager.getInstance().getStartupStatistics()
                .launch(paramContext, mainBaseActivityIntent, paramIDKSDKCallback);

        Log.i("BDGame", "DKPlatform invokePayCenterActivity : success");
    }

    /**
     * Returns a two-element array of phone number and operator code; the number is "" when
     * unavailable, and phoneNumberFound is updated as a side effect.
     */
    private String[] getPhoneInfo() {
        String phoneNumber = "";
        String mobileNumber = DeviceInfo.getLine1Number2(appContext);

        if (null == mobileNumber || "".equals(mobileNumber)) {
            this.setPhoneNumberFound(false);
            Log.i("BDGame", "The telephone number cannot be found.");
        } else {
            this.setPhoneNumberFound(true);

            Log.i("BDGame", "The telephone number can be found.");
            phoneNumber = mobileNumber;
        }

        String operator = DeviceInfo.getOperatorCode(appContext);

        String[] retStrings = new String[2];
        retStrings[0] = phoneNumber;
        retStrings[1] = operator;

        return retStrings;
    }

    public boolean isPhoneNumberFound() {
        return phoneNumberFound;
    }

    public void setPhoneNumberFound(boolean phoneNumberFound) {
        this.phoneNumberFound = phoneNumberFound;
    }

    private void queryMobilePayChannel() {

        // Phone info is read before the network check, so phoneNumberFound is updated even when
        // offline.
        String[] phoneInfo = getPhoneInfo();

        String mobileNumber = phoneInfo[0];
        String operator = phoneInfo[1];
        Log.i("BDGame", "queryMobilePayChannel operator = " + operator);

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // An empty operator code skips the query; otherwise MobilePayQuery receives its parameters
        // before start.
        if (!"".equals(operator)) {
            MobilePayQuery pq = MobilePayQuery.getInstance();
            pq.setParams(mobileNumber, operator);
            pq.start(activity);
        }
    }

    public Context getAppContext() {
        if (this.appContext == null) {
            Log.e("Error", "getApplicationContext");
            return null;
        }
        return appContext;
    }

    /**
     * Stores the argument's application context rather than the argument itself; a null argument
     * throws a NullPointerException.
     */
    public void setAppContext(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * For a non-null activity, this reports "exit_click" and then shows the exit dialog built with
     * the current gameInfo, which may still be null.
     */
    @Override
    public void login(Activity sdkStartActivity, IDKSDKCallBack callback) {

        if (null == sdkStartActivity
                || !(sdkStartActivity instanceof Activity)) {
            Log.e("Error", "Exit : param is invalid!");
        } else {
            MTAReportUtil.getInstance(sdkStartActivity).reportKVEvent(
                    "exit_click");
            GoodGameDialogHelper.createExitDialog(sdkStartActivity,
                    this.gameInfo, callback).show();
        }
    }

    /**
     * Invalid arguments are reported through the callback when one exists. With gameInfo, the
     * suspend window is shown if any of the three conditions below holds; without gameInfo, the
     * timeout timer starts once.
     */
    @Override
    public void showExitDialog(Activity sdkStartActivity, IDKSDKCallBack callback) {
        logger.debug("bdgameInit");
        if (null == sdkStartActivity
                || !(sdkStartActivity instanceof Activity) || callback == null) {
            Log.e("Error", "Init : param is invalid!!!");
            if (callback != null) {
                callback.onResponse("Init : param is invalid!!!");
            }
            return;
        }

        if (gameInfo != null) {
            // Example: an empty common-games list and a lottery flag of 0 (so isSdkReady is false)
            // still show the window when the show type is 2 and the page URL is non-empty.
            if ((gameInfo.getCommonGamesList() != null && gameInfo
                    .getCommonGamesList().size() > 0)
                    || PlatformImpl.getInstance().isSdkReady()
                    || (gameInfo.getSuspendShowType() == 2
                    && gameInfo.getSuThreePageUrl() != null && !gameInfo
                    .getSuThreePageUrl().equals(""))) {
                SuspendManager.getInstance().show(sdkStartActivity, gameInfo);
            }
        } else {
            if (!initStarted) {
                initStarted = true;
                TimeoutTimer.getInstance()
                        .start(sdkStartActivity, callback, landscape);
            }
        }
    }

    @Override
    public void bindAccount(Activity activity, IDKSDKCallBack bindIdsdkcallback) {
        // A rapid repeat tap returns silently, and the callback is not invoked.
        if (ClickGuard.getInstance().isRapidClick()) {
            return;
        }
        if (null == activity || null == bindIdsdkcallback || null == gameInfo) {
            Log.e("Error", "Pause : param is invalid!!!");
            if (bindIdsdkcallback != null) {
                bindIdsdkcallback.onResponse("Pause : param is invalid!!!");
            }
            return;
        }

        // The pause work is delegated with the stored gameInfo and the orientation saved by
        // initSdk.
        GameInitManager.getInstance(null, null, landscape).onPause(activity,
                gameInfo, bindIdsdkcallback, this.landscape);
    }

    public DKCrossRecommendData getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(DKCrossRecommendData d) {
        this.gameInfo = d;
    }

    /**
     * Invalid arguments are only logged. Otherwise the query is registered on the shared
     * OrderQueryManager before start, which uses the application context.
     */
    @Override
    public void requestToken(Context paramContext,
            String paramString,int orderType,IDKSDKCallBack paramIDKSDKCallback) {
        if (paramString == null || "".equals(paramString)) {
            Log.e("Error", "invalid orderId");
            return;
        }

        if (paramIDKSDKCallback == null) {
            Log.e("Error", "invalid interface to query order status");
            return;
        }
        
        OrderQueryManager ov = OrderQueryManager.getInstance();
        ov.query(paramString, orderType,paramIDKSDKCallback);
        ov.start(paramContext.getApplicationContext());
    }

    @Override
    public void getUserInfo(Context paramContext,
            IDKSDKCallBack paramIDKSDKCallback) {
        // All unfinished orders from the local database are handed to an OrderQueryTask; the
        // callback is set before execute.
        OrderDbManager orderDbMgr = OrderDbManager.getInstance(paramContext);
        ArrayList unfinishedList = orderDbMgr
                .getUnfinishedOrders();
        OrderQueryTask qt = new OrderQueryTask();
        qt.setCallback(paramIDKSDKCallback);
        qt.execute(unfinishedList, paramContext.getApplicationContext());
    }

    /**
     * Returns true only when initSdk has run, the network is up and gameInfo has a non-zero
     * lottery flag; for example, a flag of 2 gives true.
     */
    @Override
    public boolean isSdkReady() {
        if (activity == null) {
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            return false;
        }

        if (gameInfo != null) {
            if (gameInfo.getFlagLotteryDraw() == 0) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public void registerCallback(IDKSDKCallBack iDKSDKCallback) {
        if (activity == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(activity, "无网络,请检查网络后重试");
            return;
        }

        // A null gameInfo shows the loading Toast without returning; the check below then skips
        // the draw.
        if (gameInfo == null) {
            ToastUtil.show(activity, "数据加载中,请稍后再试");
        } else if (gameInfo.getFlagLotteryDraw() != 1) {
            ToastUtil.show(activity, "抽奖活动已结束");
            return;
        }

        // The draw starts only when the flag is exactly 1. A flag of 2 makes isSdkReady true but
        // shows the ended Toast here.
        if (gameInfo != null && gameInfo.getFlagLotteryDraw() == 1) {
            LotteryManager.getInstance().startDraw(activity, iDKSDKCallback);
        }
    }

    /**
     * Forwards resume to the statistics facade that initSdk initialised.
     */
    @Override
    public void onSdkStart(Context activity) {
        SdkFacade.getInstance().onResume(activity);
    }

    /**
     * Forwards pause to the same facade.
     */
    @Override
    public void onSdkStop(Context activity) {
        SdkFacade.getInstance().onPause(activity);
    }

    public Context getCurrentContext() {
        return this.appContext;
    }

    /**
     * Hands the Application to AccountManager.
     */
    @Override
    public void onApplicationCreate(Application application) {
        AccountManager.getInstance().initApplication(application);
    }

    /**
     * Forwards to AccountManager.init2 with the caller's context and callback.
     */
    @Override
    public void unbindAccount(Context paramContext,
            IDKSDKCallBack paramIDKSDKCallBack) {
        AccountManager.getInstance().init2(paramContext,
                paramIDKSDKCallBack);
    }

    /**
     * Forwards to AccountManager.login2.
     */
    @Override
    public void exitGame(Context paramContext,
            IDKSDKCallBack paramIDKSDKCallBack) {
        AccountManager.getInstance().login2(paramContext, paramIDKSDKCallBack);
    }

    /**
     * Forwards to AccountManager.changeAccount2.
     */
    @Override
    public void queryRealName(Context appContext,
            IDKSDKCallBack queryidsdkcallback) {
        AccountManager.getInstance().changeAccount2(appContext,
                queryidsdkcallback);
    }

    /**
     * Calls AccountManager.modifyPassword2 and then reports the "login_reset_password" event.
     */
    @Override
    public void checkUpdate(Context mContext,
            IDKSDKCallBack forgetidsdkcallback) {
        AccountManager
                .getInstance().modifyPassword2(mContext, forgetidsdkcallback);
        MTAReportUtil.getInstance(mContext)
                .reportKVEvent("login_reset_password");
    }

    /**
     * Follows the same checks and launch path as pay, and also puts orderId in the intent under
     * the "PAYMETHOD" key.
     */
    @Override
    public void payWithOrder(Context paramContext,
            GamePropsInfo dkPlatformGameProps, DKCMMdoData mdoData,
            DKCMYBKData ybkData, final IDKSDKCallBack paramIDKSDKCallback, String orderId) {
        if (null == paramIDKSDKCallback) {
            Log.e("BDGame", "Payment callback can not be null");
            return;
        }

        if (null == paramContext) {
            Log.e("BDGame", "paramContext can not be null");
            return;
        }

        if (null == dkPlatformGameProps) {
            Log.e("BDGame", "dkPlatformGameProps can not be null");
            return;
        }

        appContext = paramContext.getApplicationContext();
        String userData = dkPlatformGameProps.getUserdata();

        if ((userData != null && !"".equals(userData))
                && StringUtils.checkUserData(userData)) {
            String retString = ParamEncoder.getInstance().encode(
                    3015, null);
            paramIDKSDKCallback.onResponse(retString);
            return;
        }
        
        Intent mainBaseActivityIntent = new Intent(appContext,
                DKContainerActivity.class);
        mainBaseActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainBaseActivityIntent.putExtra("cp_to_bridetra_data", dkPlatformGameProps);
        mainBaseActivityIntent.putExtra("PAYMETHOD", orderId);
        mainBaseActivityIntent.putExtra("sdk_view_id",
                ViewType.VT_PayMainBaseView.getValue());
        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            if (null != mdoData) {
                mainBaseActivityIntent.putExtra("cm_mdo_data", mdoData);
            }
            if (null != ybkData) {
                mainBaseActivityIntent.putExtra("cm_ybk_data", ybkData);
            }
        }

        SdkInitManager.getInstance().getStartupStatistics()
                .launch(paramContext, mainBaseActivityIntent, paramIDKSDKCallback);

        Log.i("BDGame", "DKPlatform invokePayCenterActivity : success");
    }

    /**
     * Builds and shows the real-name dialog with the caller's context and callback.
     */
    @Override
    public void queryPayment(Context paramContext,
            IDKSDKCallBack paramIDKSDKCallback) {
        GoodGameDialogHelper
                .createRealNameDialog(paramContext, paramIDKSDKCallback).show();
    }

}
