/*
 * Sets up the SDK once per process as a singleton and forwards game calls such as pay, login,
 * account and lifecycle hooks to a PlatformDelegate taken from PlatformImpl. initSDK first asks
 * for permissions, re-entering itself once they are all granted, then passes GameInitManager setup
 * to prepareHandler through a background thread and runs initLogoAndSdk. That step may show a logo
 * dialog, starts the platform init and schedules a MSG_LOGO_TIMER message after the configured
 * logo time. The timer, or an earlier tap on the logo, closes the dialog and hands an encoded 5001
 * result to the init callback, with logoTimerFired keeping both paths from calling back twice.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCompleteCallback;
import com.bridetra.platform.single.download.ActivityStarter;
import com.bridetra.platform.single.ads.GameInitManager;
import com.bridetra.platform.single.statistics.StartupStatistics;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PermissionUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.view.DKLogoView;

/**
 * SDK核心初始化管理
 */
public class SdkInitManager {

    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls build only
     * one instance.
     */
    private static SdkInitManager instance = null;

    //领域层，SDK统一处理逻辑入口，通过PlatformDelegate接口实现平台化处理
    private PlatformDelegate platformDelegate;

    //日志
    private static Logger LOG = Logger.getLogger(SdkInitManager.class.getSimpleName());


    private static final int MSG_PREPARE_SDK = 100;


    /**
     * True once the logo timer message has been handled for the current init. It is reset by each
     * initLogoAndSdk call, so a second initSDK can take the resend path in dismissLogoDialog.
     */
    boolean logoTimerFired = false;
    /**
     * Used both by the delayed message from scheduleLogoFinish and by the immediate resend in
     * dismissLogoDialog; either way the init callback travels in msg.obj.
     */
    private static final int MSG_LOGO_TIMER = 1100;

    /**
     * Wall-clock time taken just before platform init starts; scheduleLogoFinish subtracts it from
     * the current time to find how much logo time is left.
     */
    private long startTime;
    private boolean debugEnabled;

    private StartupStatistics startupStatistics;

    /**
     * Read from FormatUtil's data directory in initLogoAndSdk; when nothing is stored it is null
     * and the defaults below stay in force.
     */
    private LogoInfo logoConfig;

    //最小黑屏时间
    private long minLogoTime = 1500;

    /**
     * Logo duration in milliseconds, replaced by the config's logo title read as seconds, so "2.5"
     * becomes 2500.
     */
    private long logoTimeMillis = 3000;

    private int logoType = 1;// 默认不加载logo

    private int logoShowMode = 1;// 为0时显示logo对话框
    private DKLogoView logoView;

    private boolean logoStarted = false;

    /**
     * Set on every initSDK call and reused by the permission callback to re-enter initSDK with the
     * same activity.
     */
    private Activity currentActivity = null;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private SdkInitManager() {
        // Every forwarding method goes through this delegate, so the platform implementation is
        // fixed when the singleton is first built.
        platformDelegate = PlatformImpl.getInstance();

        startupStatistics = new StartupStatistics();
    }

    public synchronized static SdkInitManager getInstance() {
        if (instance == null) {
            instance = new SdkInitManager();
        }
        return instance;
    }

    public void initSDK(final Activity activity, final boolean debugEnabled, final DKPlatformSettings.SdkMode sdkMode,
                        final IDKSDKCallBack initCallback) {


        LOG.info("initSDK  time = " + System.currentTimeMillis());

        currentActivity = activity;
        this.initCallback = initCallback;
        this.debugEnabled = debugEnabled;


        // Handed over before the permission check, so the context is set even when init is
        // deferred.
        PlatformImpl.getInstance().setAppContext(activity.getApplicationContext());

        // A true result means the permission request is still pending and init stops here;
        // onAllGranted restarts initSDK from the top with the stored debug flag and callback.
        if (PermissionUtil.requestIfNeeded(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onAllGranted() {
                initSDK(currentActivity, SdkInitManager.this.debugEnabled, sdkMode, SdkInitManager.this.initCallback);
            }
        })) {
            return;
        }
        // The thread only posts a message; GameInitManager setup itself runs on prepareHandler's
        // looper, which is the thread that first built the singleton.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = activity;
                msg.what = MSG_PREPARE_SDK;
                prepareHandler.sendMessage(msg);
            }
        }).start();

        // Runs right away on the calling thread without waiting for the prepare message to be
        // handled.
        initLogoAndSdk(activity, debugEnabled, sdkMode, initCallback);

    }

    /**
     * 挂载悬浮球
     */
    public void attachSuspendView(Activity activity) {
        SuspendManager.getInstance().attach(activity);
    }

    public void pay(Activity activity, GamePropsInfo payParams,
                    DKCMMdoData mdoKey, DKCMYBKData ybKey, IDKSDKCallBack iDKCallback) {
        // Forwards unchanged; no readiness check is made here.
        platformDelegate.pay(activity, payParams, mdoKey, ybKey, iDKCallback);
    }

    public void payWithOrder(Activity activity, GamePropsInfo payParams,
                             DKCMMdoData mdoKey, DKCMYBKData ybKey, IDKSDKCallBack iDKCallback, String orderSerial) {
        platformDelegate.payWithOrder(activity, payParams, mdoKey, ybKey, iDKCallback, orderSerial);
    }

    public void registerCallback(IDKSDKCallBack mDKCallBack) {
        platformDelegate.registerCallback(mDKCallBack);
    }

    public boolean isSdkReady() {
        return platformDelegate.isSdkReady();
    }

    public void login(Activity activity, IDKSDKCallBack callback) {
        platformDelegate.login(activity, callback);
    }

    public void bindAccount(Activity context, IDKSDKCallBack callback) {
        platformDelegate.bindAccount(context, callback);
    }

    public void showExitDialog(Activity context, IDKSDKCallBack callback) {
        platformDelegate.showExitDialog(context, callback);
    }

    public void requestToken(Context context, String sessionId, int serverId, IDKSDKCallBack
            actionListener) {
        platformDelegate.requestToken(context, sessionId, serverId, actionListener);
    }

    public void getUserInfo(Context context, IDKSDKCallBack callback) {
        platformDelegate.getUserInfo(context, callback);
    }

    public StartupStatistics getStartupStatistics() {
        return startupStatistics;
    }

    // for logo
    RelativeLayout logoLayout = null;

    /**
     * Both views stay null when no dialog is shown, which is why the completion callback checks
     * them before use.
     */
    TextView loadingText = null;

    Activity activity;
    DKPlatformSettings.SdkMode sdkMode;
    /**
     * Kept for the whole init; dismissLogoDialog reads it when it resends the timer message.
     */
    IDKSDKCallBack initCallback;

    //由后台线程发消息，收到后对GameInitManager进行初始化
    private Handler prepareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARE_SDK:
                    Activity ctx = (Activity) msg.obj;
                    ActivityStarter.getInstance(ctx).start();
                    // Passes null for the first two arguments and the debug flag from the latest
                    // initSDK call.
                    GameInitManager.getInstance(null, null, debugEnabled).init(ctx.getApplication());
                    break;
            }
        }
    };

    private void initLogoAndSdk(Activity activity, boolean debugEnabled, DKPlatformSettings.SdkMode sdkMode, IDKSDKCallBack initCallback) {
        this.activity = activity;

        this.sdkMode = sdkMode;

        this.initCallback = initCallback;

        logoTimerFired = false;

        //检查启动条件
        if (!platformDelegate.checkLaunchable(activity)) {
            // When launch checks fail the activity is finished and the process killed after 2000
            // ms, and the method returns before any init callback is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    Process.killProcess(Process.myPid());
                }
            }, 2000);
            return;
        }

        logoConfig = (LogoInfo) FormatUtil.readObject(FormatUtil.DATA_DIR, FormatUtil.LOGO_CONFIG_FILE);

        if (logoConfig != null) {
            String logoTime = logoConfig.getLogoTitle();
            if (logoTime != null && !logoTime.equals("")) {
                // For example "1.2" gives 1200 ms; a null or empty title keeps whatever value the
                // field already held.
                logoTimeMillis = Math.round(Double.parseDouble(logoTime) * 1000);
            }
            logoType = logoConfig.getLogoType();// 定义logo加载类型 为1则不加载logo
            logoShowMode = logoConfig.getLogoStatus();// 为0时显示logo对话框
            LOG.info("logo_time:" + logoTime + "   logo_type:" + logoType);
        }

        // The dialog appears only when the type is not 1 and the status is 0; otherwise only the
        // timer ends the splash.
        if (activity != null && logoType != 1) {
            if (logoShowMode == 0) {
                // 需要 DK Logo页面显示
                logoView = new DKLogoView(activity);
                logoDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "DK.Theme.NoBackGround"));
                logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoDialog.setContentView(logoView);

                logoLayout = (RelativeLayout) logoDialog.findViewById(ResourceUtil.getViewId(activity, "logo_layout"));
                loadingText = (TextView) logoDialog.findViewById(ResourceUtil.getViewId(activity, "logo_loading"));

                // Kept hidden until platform init completes, so a tap cannot skip the logo before
                // then.
                logoLayout.setVisibility(View.INVISIBLE);

                logoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (logoDialog.isShowing()) {
                            LOG.info("skipLayout点击了");
                            // An early skip goes through dismissLogoDialog, which sends the timer
                            // message at once instead of waiting for the delay.
                            dismissLogoDialog();
                        }
                    }
                });

                logoDialog.show();
            }
        }

        // Taken after the dialog is shown, so the time spent building it does not shorten the
        // logo.
        startTime = System.currentTimeMillis();

        startupStatistics.recordStart(activity);

        platformDelegate.initSdk(activity, debugEnabled, sdkMode, new InitCompleteCallback() {

            @Override
            public void onComplete() {
                LOG.info("onComplete");
                // Marks init finished in a static settings flag before the skip layout is
                // revealed.
                DKSingleSDKSettings.CROSSRECOMMEND_INIT_FINSIH = true;
                if (loadingText != null) {
                    loadingText.setVisibility(View.GONE);
                }
                if (logoLayout != null) {
                    logoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        MTAReportUtil.getInstance(activity).reportKVEvent("init");
        // The init callback is answered by this timer, not by onComplete, so it arrives after the
        // logo time whether or not platform init has finished.
        scheduleLogoFinish(startTime, initCallback);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    private Dialog logoDialog;

    private Handler logoTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_LOGO_TIMER:
                    try {
                        // Set before dismissLogoDialog so that call does not post another timer
                        // message, which would call the init callback a second time.
                        logoTimerFired = true;
                        platformDelegate.dismissSplash();
                        dismissLogoDialog();
                        LOG.info("finishLoadLogo  LOGO_TIMER run time = " + System.currentTimeMillis());
                        // The result carries code 5001 with three empty strings; any exception,
                        // including a null callback in msg.obj, is caught and only printed.
                        String result = ParamEncoder.getInstance().encode(5001, "", "", "");
                        ((IDKSDKCallBack) msg.obj).onResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    private void dismissLogoDialog() {
        if (logoDialog != null) {
            LOG.debug("DKPlatformInternal disMisDialog" + logoDialog.isShowing());
            // A closed dialog means it was already dismissed, so a second tap or the timer's own
            // call does nothing.
            if (!logoDialog.isShowing()) {
                return;
            }
            logoDialog.dismiss();
            // Drops the pending delayed message so the callback is not sent again when the
            // original delay ends.
            logoTimerHandler.removeCallbacksAndMessages(null);
            // When the user skipped before the timer ran, a replacement message goes out at once
            // so the init callback still arrives.
            if (!logoTimerFired) {
                Message msg = new Message();
                msg.obj = initCallback;
                msg.what = MSG_LOGO_TIMER;
                logoTimerHandler.sendMessage(msg);
            }
        }
    }

    private void scheduleLogoFinish(long startTime, IDKSDKCallBack initCallback) {

        LOG.info("logo_time:" + logoTimeMillis);
        long dtime = (System.currentTimeMillis() - startTime);
        // Waits only for whatever part of logoTimeMillis has not yet passed since startTime. If
        // that time is already used up, or the clock reads backwards, it falls back to 100
        // ms so the init callback still arrives. For example, a 3000 ms logo with 400 ms already
        // spent waits 2600 ms.
        if (dtime >= 0 && logoTimeMillis > dtime) {
            dtime = (long) logoTimeMillis - dtime;
        } else {
            dtime = 100;
        }
        LOG.info("finishLoadLogo  time = " + dtime);
        Message msg = new Message();
        // The callback rides in the message so the handler answers the one passed to this init,
        // even if a later init replaces the field.
        msg.obj = initCallback;
        msg.what = MSG_LOGO_TIMER;
        // 定时logo_time后进行初始化结果处理
        logoTimerHandler.sendMessageDelayed(msg, dtime);
        LOG.info("initSDK  end time = " + System.currentTimeMillis());

    }


    /**
     * Activity onStart逻辑
     */
    public void onSdkStart(Context context) {
        // The lifecycle hooks below forward straight to the delegate with no state kept here.
        platformDelegate.onSdkStart(context);
    }

    /**
     * Activity onStop逻辑
     */
    public void onSdkStop(Context context) {
        platformDelegate.onSdkStop(context);
    }

    /**
     * Application onCreate逻辑
     */
    public void onApplicationCreate(Application application) {
        platformDelegate.onApplicationCreate(application);
    }

    /**
     * 解绑账号
     */
    public void unbindAccount(Context context, IDKSDKCallBack callback) {
        // Account and query calls are plain forwards; no readiness check is made before them.
        platformDelegate.unbindAccount(context, callback);
    }

    /**
     * 退出游戏
     */
    public void exitGame(Context context, IDKSDKCallBack callback) {
        platformDelegate.exitGame(context, callback);
    }

    /**
     * 查询是否已实名
     */
    public void queryRealName(Context context, IDKSDKCallBack callback) {
        platformDelegate.queryRealName(context, callback);
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate(Context context, IDKSDKCallBack callback) {
        platformDelegate.checkUpdate(context, callback);
    }

    /**
     * 查询支付开关状态
     */
    public void queryPayment(Context context, IDKSDKCallBack callback) {
        platformDelegate.queryPayment(context, callback);
    }

}
