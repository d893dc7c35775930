/*
 * Process-wide entry point through which a game drives the platform: an instance API for init,
 * login, account and payment calls, and a static API that hands each request to DkPlatformManager.
 * The instance init must run first, since it records the context in a static field that initCheck
 * tests before most instance calls proceed, and it stores the settings and several values through
 * PrefsManager. Login, session, payment and float-window calls are forwarded to the LoginManager
 * singleton obtained in the constructor. Payment-exit and logout listeners are placed in static
 * fields of DkProCallbackListener, whose on* methods forward to them.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.entry.DkLoginStatus;
import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.manager.LoginManager;
import com.bridetra.platform.model.MenuItem;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * BrideTraGame的单例类<br>
 * 用来与SDK交互
 *
 */
public class DkPlatform implements DkNoProguard {

	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
	 * one instance.
	 */
	private static DkPlatform mInstance;
	/**
	 * Static, so every caller shares the context set by init; null means not initialized, which
	 * initCheck logs.
	 */
	private static Context mContext;

	private LoginManager mPlatformInternal;

	/**
	 * Settings from init, or rebuilt from preferences by getGameSettings while this is null.
	 */
	private DkPlatformSettings mDkPlatformSettings;

	private static DkLog log = DkLog.getLogger(DkPlatform.class.getName());


	private DkPlatform() {
		mPlatformInternal = LoginManager.getInstance();
	}

	public static synchronized DkPlatform getInstance() {
		if (mInstance == null) {
			mInstance = new DkPlatform();
		}
		return mInstance;
	}

	/**
	 * 初始化调用接口
	 * 
	 * @param context
	 * @param bridetraGameSettings
	 */
	public void init(Context context, DkPlatformSettings bridetraGameSettings) {
		// Must come first: getGameType below goes through getGameSettings, which returns null when
		// no context is set.
		setApplicationContext(context);

		Resources res = context.getResources();
		final String pName = context.getPackageName();

		RequestEngineHolder.init();
		ClientInfoManager.getInstance();
		// Assigned before getGameType runs, so getGameSettings returns this object instead of
		// rebuilding one from preferences.
		mDkPlatformSettings = bridetraGameSettings;

		// Copies SMS-related string resources into preferences under short keys; each resource is
		// looked up by name through ResourceUtil.
		PrefsManager.getInstance(context).putString("cmcc",
				context.getString(ResourceUtil.getStringId(context, "dk_sms_cmcc")));

		PrefsManager.getInstance(context).putString("cucc",
				context.getString(ResourceUtil.getStringId(context, "dk_sms_cucc")));

		PrefsManager.getInstance(context).putString("ctcc",
				context.getString(ResourceUtil.getStringId(context, "dk_sms_ctcc")));

		PrefsManager.getInstance(context).putString("all",
				context.getString(ResourceUtil.getStringId(context, "dk_sms_all")));

		PrefsManager.getInstance(context).putString("strategy",
				context.getString(ResourceUtil.getStringId(context, "dk_sms_strategy")));

		// A format with three %s fields joined by '#', stored as-is under the key format.
		PrefsManager.getInstance(context).putString("format",
				"VC#%s#%s#%s");

		mPlatformInternal.reportClientActive();

		// Persisted so getGameSettings can rebuild the settings whenever mDkPlatformSettings is
		// null.
		PrefsManager.getInstance(context).putString("mAppid", bridetraGameSettings.getAppid());
		PrefsManager.getInstance(context).putString("mAppkey", bridetraGameSettings.getAppkey());
		// Saved as its number in string form, e.g. ONLINE_Game becomes "1".
		int gametype = getGameType();
		PrefsManager.getInstance(context).putString("mGameCategory", gametype+""); 

		// 百度统计
		StatService.setAppKey("YOUR_STAT_APP_KEY");
		// The app id doubles as the statistics channel.
		StatService.setAppChannel(mDkPlatformSettings.getAppid());
		StatService.setSendLogStrategy(mContext, SendStrategyEnum.APP_START , 24, false);
		StatService.setOn(mContext, 1);

		// 百度推送
		PushManager.startWork(getApplicationContext(),
				0,
				"YOUR_PUSH_API_KEY");
		// 启用消息推送时的推送通知条的样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				res.getIdentifier("notification_custom_builder", "layout",
						pName),
				res.getIdentifier("notification_icon", "id", pName), res
						.getIdentifier("notification_title", "id", pName),
						res.getIdentifier("notification_text", "id", pName));
		// 几种提示的方式
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		// 设置通知声音
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		// The status bar icon is resolved through ResourceUtil while the layout drawable uses
		// Resources.getIdentifier against the app's package; both ask for the drawable named
		// dk_icon_bdpush.
		cBuilder.setStatusbarIcon(ResourceUtil.getDrawableId(mContext,
				"dk_icon_bdpush"));
		cBuilder.setLayoutDrawable(res.getIdentifier("dk_icon_bdpush", "drawable",
				pName));
		PushManager.setNotificationBuilder(context, 1, cBuilder);

	}

	/**
	 * 若在某种情况下Android需要此方法
	 * @param context
	 */
	public void setApplicationContext(Context context) {
		DkPlatform.mContext = context;
	}

	/**
	 * 若在某种情况下Android需要此方法，用于获取SDK用来操作的context 内部使用
	 */
	public Context getApplicationContext() {
		// Returns null until init has stored a context.
		if (!this.initCheck()) {
			return null;
		}
		return mContext;
	}

	/**
	 * 获取游戏的设置
	 * 
	 * @return
	 */
	public DkPlatformSettings getGameSettings() {
		if (!this.initCheck()) {
			return null;
		}

		// Rebuild path: id, key and orientation come back from preferences, but the category is
		// not read back, so getGameCategory on the rebuilt object returns null.
		if (mDkPlatformSettings == null) {

			mDkPlatformSettings = new DkPlatformSettings();
			mDkPlatformSettings.setAppid(PrefsManager.getInstance(mContext).getString("mAppid"));
			mDkPlatformSettings.setAppkey(PrefsManager.getInstance(mContext).getString("mAppkey"));
			// mOrient is written as a decimal string by dkSetScreenOrientation; Integer.valueOf
			// throws NumberFormatException if the stored text is not a number.
			mDkPlatformSettings.setOrient(Integer.valueOf(PrefsManager.getInstance(mContext).getString("mOrient")));

		}
		return mDkPlatformSettings;
	}

	/**
	 * 检查是否已经用init方法注入参数
	 */
	private boolean initCheck() {
		if (mContext == null) {
			log.error("context 为空，请先调用initBrideTraGame(Context context,"
					+ " BrideTraGameSettings brideTraGameSettings)方法！");
			return false;
		}
		return true;
	}

	/**
	 * Maps the category to the number init stores: ONLINE_Game gives 1, WEAKLINE_Game gives 2, and
	 * the default branch gives 0.
	 */
	private int getGameType() {

		int reType = 0;
		// 获取游戏类型
		DkPlatformSettings.GameCategory gameCategory = getInstance().getGameSettings()
				.getGameCategory();

		// 根据游戏类型获取应用的游戏类型
		switch (gameCategory) {
		case ONLINE_Game:
			reType = 1;
			break;
		case WEAKLINE_Game:
			reType = 2;
			break;
		default:
			reType = 0;
			break;
		}
		return reType;

	}

	/**
	 * 是否登陆判断
	 * 
	 * @return
	 */
	public boolean dkIsLogined() {
		// This and the query methods below read state from LoginManager without calling initCheck.
		return mPlatformInternal.isLoggedIn();
	}

	public String dkGetSessionId() {
		return mPlatformInternal.getSessionId();
	}

	public String dkGetLoginUid() {
		return mPlatformInternal.getUid();

	}

	public DkLoginStatus dkGetLoginStatus(String userName) {
		return mPlatformInternal.getLoginStatus(userName);

	}

	public String dkGetLoginUserName() {
		return mPlatformInternal.getUserName();
	}

	public DkBaseUserInfo dkGetMyBaseInfo(Context cont) {
		return mPlatformInternal.getCurrentUserInfo();
	}

	public boolean dkHadBindPhoneNumber(Context context) {
		return mPlatformInternal.isPhoneBound();
	}

	/**
	 * 显示登录登出，不支持预登陆
	 * 
	 * @param activity
	 * @param loginListener
	 */

	public void dkLogin(Activity activity,
			DkProCallbackListener.OnLoginProcessListener loginListener) {
		// Before init this returns without handing the listener to LoginManager.
		if (!initCheck()) {
			return;
		}
		mPlatformInternal.autoLogin(activity, loginListener);
	}

	/**
	 * 显示登录登出，支持预登陆
	 * 
	 * @param activity
	 * @param loginListener
	 */

	public void dkLoginSupportPreApi(Activity activity,
			DkProCallbackListener.OnLoginProcessListener loginListener, String openid,
			String openkey, boolean enablePreApi) {
		if (!initCheck()) {
			return;
		}
		// Passes openid, openkey and the enablePreApi flag through to LoginManager.login, whereas
		// dkLogin uses autoLogin.
		mPlatformInternal.login(activity, loginListener, openid, openkey,
				enablePreApi);
	}

	/**
	 * 登出
	 */
	public void dkLogout(Activity activity) {
		// Unlike login, logout runs without initCheck.
		mPlatformInternal.logout(activity);
	}

	/**
	 * 关闭显示浮窗
	 */
	private void dkCloseFloatWindow(Activity activity) {
		mPlatformInternal.unbindService(activity);
	}

	/**
	 * Its only work is unbinding the float-window service through the private dkCloseFloatWindow.
	 */
	public void dkReleaseResource(Activity activity) {
		dkCloseFloatWindow(activity);
	}

	/**
	 * 清楚用户登录相关的信息
	 */
	public synchronized void dkWipeUserLoginInfo() {
		// Synchronized on the DkPlatform instance, so concurrent calls to this method run one at a
		// time.
		mPlatformInternal.clearRememberState();
	}

	public void dkAccountManager(Activity activity) {
		if (!initCheck()) {
			return;
		}
		mPlatformInternal.openAccountManager(activity);
	}

	/**
	 * 设置退出平台时的回调listener
	 * 
	 * @param onPlatformBackgroundListener
	 */
	private void dkSetExitPlatformListener(
			DkProCallbackListener.OnExitChargeCenterListener onPlatformBackgroundListener) {
		if (!initCheck()) {
			return;
		}
		// Writes the static field directly, replacing any earlier listener; only the payment entry
		// calls this.
		DkProCallbackListener.mOnPlatformBackgroundListener = onPlatformBackgroundListener;
	}
	
	
	/**
	 * 设置横竖屏
	 * @param orientation
	 */
	public void dkSetScreenOrientation(int orientation){
        if (!initCheck()) {
            return;
        }
        if (getGameSettings() == null) {
            log.error("BrideTraGameSettings为空，请正确设置参数！");
        }

        // Updates the in-memory settings and persists the value as a decimal string under mOrient,
        // which getGameSettings parses back when it rebuilds the settings.
        this.getGameSettings().setOrient(orientation);
        PrefsManager.getInstance(mContext).putString("mOrient", orientation + "");
	}
	

    /**
     * 统一下单支付入口
     *
     * @param activity 当前的activity
     * @param payType 支付类型
     * @param itemName 商品名
     * @param tradeNumString 订单号
     * @param price 支付金额
     * @param extra 附加信息
     * @param onPlatformBackgroundListener 退出充值中心时的回调
     * @return
     */
    public int dkUniPayForCoin(Activity activity,int payType,String itemName,
         String tradeNumString,int price,
            String extra,
            DkProCallbackListener.OnExitChargeCenterListener onPlatformBackgroundListener) {
    	// Before init this returns 1018 without recording an event or starting a payment.
    	if (!initCheck()) {
         return DkErrorCode.DK_ERROR_CHARGE_NEED_INITCHECK;
     }

    	// Records the caller's order number as a statistics event before the payment starts.
    	StatService.onEvent(mContext, "cp_orderid_statistic", tradeNumString);
        
     // 统一下单
     this.dkSetExitPlatformListener(onPlatformBackgroundListener);
     // The exit listener was installed just above, so it is already in place when the payment
     // starts.
     mPlatformInternal.startPayment(activity,payType,
             itemName, tradeNumString,price,
             extra);
     // 1020 only means the request was handed over; it says nothing about the payment's outcome.
     return DkErrorCode.DK_CHARGE_SUCCESSIN;
 }

	
	/**
	 * 设置注销回调接口
	 * @param onUserLogoutLister
	 */
	public void dkSetOnUserLogoutListener(final DkProCallbackListener.OnUserLogoutLister onUserLogoutLister)
	{
		if (!initCheck()) {
			return;
		}
		// Stored in a static field, so a later call replaces the listener;
		// DkProCallbackListener.onUserLogout invokes it.
		DkProCallbackListener.mOnUserLogoutLister = onUserLogoutLister;
	}

	// ---- The static API that BDGameSDK's bridge and its ad page call; DkPlatformManager does the work.

	public static void initApplication(Application application) {
		DkPlatformManager.getInstance().initApplication(application);
	}

	public static String getVersion() {
		return DkPlatformManager.getInstance().getSdkVersion();
	}

	/**
	 * Shows the start page, checks the login state and answers the callback with
	 * {"init_state":...}.
	 */
	public static void init(Activity activity, DkPlatformSettings settings, IDKSDKCallBack callback) {
		DkPlatformManager.getInstance().initSdk(activity, settings, callback);
	}

	/**
	 * Opens a platform page (an intent of DKContainerActivity with its function_code).
	 */
	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callback) {
		DkPlatformManager.getInstance().dispatchIntent(context, intent, callback);
	}

	public static void startSuspensionView(List<MenuItem> items) {
		// Copies the list so later changes by the caller do not reach the menu; a null list makes
		// the ArrayList constructor throw NullPointerException.
		DkPlatformManager.getInstance().showSuspensionMenu(new ArrayList<MenuItem>(items));
	}

	public static void showFloatView(Activity activity) {
		DkPlatformManager.getInstance().showSuspensionMenuOnStart(activity);
	}

	/**
	 * Syncs the login of the BDGameSDK account with the platform; the callback gets
	 * {"state_code":1021} when the floating window's data is in, 1022 otherwise.
	 */
	public static void getFloatWindowData(IDKSDKCallBack callback) {
		DkPlatformManager.getInstance().syncLoginState(callback);
	}

	public static void closeFloatWindow() {
		DkPlatformManager.getInstance().releaseSuspensionManager();
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callback) {
		DkPlatformManager.getInstance().setSuspendWindowListener(callback);
	}

	public static void setDkSessionFailedCallBack(IDKSDKCallBack callback) {
		DkPlatformManager.getInstance().setSessionFailedListener(callback);
	}

	public static SynLoginUserInfo getAutoLoginUserInfo() {
		return DkPlatformManager.getCachedLoginUserInfo();
	}

	public static void resetLoginState() {
		DkPlatformManager.getInstance().clearLoginState();
	}

	/**
	 * The game came back to the foreground: the pause page is shown.
	 */
	public static void pause(DkPageCallbackListener.AdPageListener listener) {
		DkPlatformManager.getInstance().showAdPage(listener);
	}

	public static void closeAdView(DkPageCallbackListener.AdPageListener listener) {
		DkPlatformManager.getInstance().closeAdPage(listener);
	}

	/**
	 * True while a process of this app is the foreground one.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Both conditions must hold: a process of this app whose importance is only
			// IMPORTANCE_VISIBLE gives false.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
