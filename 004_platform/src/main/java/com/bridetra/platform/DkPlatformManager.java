/*
 * Sets up and holds the SDK's platform state for one game. A lazily created singleton stores the
 * game's Activity and settings, and hands screen work to a DkFunctionHandler that is built once in
 * the constructor. init2 must run first: it copies the settings into DkPreferences, initialises
 * the SMS, account and push libraries, prepares the launcher and records debug info. The methods
 * that open screens (handleIntent, callSupportApi and startFunction) do nothing until init2 has
 * stored an Activity. Listeners for results go into DKProCallbackListener, and destroy ends the
 * session by broadcasting a destroy action and then stopping SdkService.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.SapiConfig;
import com.baidu.sapi2.social.config.BindType;
import com.baidu.sapi2.social.config.Domain;
import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.function.DkFunctionHandler;
import com.bridetra.platform.session.DkSessionManager;
import com.bridetra.platform.service.SdkService;
import com.bridetra.platform.util.DebugConfig;
import com.bridetra.platform.util.DkTagLogger;
import com.bridetra.platform.util.DkResources;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ToastUtil;

public class DkPlatformManager{

	/**
	 * Set only by a successful init2 and null until then; isActivityReady uses it as the ready
	 * flag.
	 */
	private Activity activity;
	private static DkPlatformManager instance;
	private DkPlatformSettings settings;
    private DkTagLogger logger = DkTagLogger.getLogger(DkPlatform.class.getName());
	/**
	 * Created once per manager, so the same handler outlives repeated init2 calls, and each of
	 * those calls binds it to the new Activity.
	 */
	private DkFunctionHandler functionHandler;

	private DkPlatformManager() {
		functionHandler = new DkFunctionHandler();
	}

	/**
	 * If either argument is null, a toast is shown and the method returns without storing
	 * anything, so earlier fields keep their values. Otherwise the Activity and settings are
	 * stored and the handler is bound before any preference or library setup.
	 */
	public void init2(Activity activity, DkPlatformSettings settings){
        // Runs before the argument check, so it happens even when init is rejected.
        DebugConfig.applyDebugSwitch();

		if (activity != null && settings != null) {
			this.activity = activity;
			this.settings = settings;
			functionHandler.init(activity);
		} else {
			ToastUtil.showToast(activity, "初始化失败");
			return;
		}

		// init shared config
		DkPreferences.getInstance(activity).putString("mAppid",
				settings.getAppid());
		DkPreferences.getInstance(activity).putString("mAppkey",
				settings.getAppkey());
		// getGameCategory must not be null here. The enum's int (0 for online, 1 for weak-network)
		// is what gets stored, so readers of mGameCategory see a number, not the enum.
		DkPreferences
				.getInstance(activity)
				.putInt("mGameCategory",
						settings.getGameCategory().getValue());
		// The raw orient int is stored without a check; isLandscape treats any non-zero value as
		// landscape.
		DkPreferences.getInstance(activity).putInt("mOrient",
						settings.getOrient());

        // init sms config
        String appkey = settings.getAppkey();
        // The SMS library is initialised and given a channel twice: once with the game's appkey
        // and once with the fixed key in baiduCha.
        DKGameSDK.init(activity, appkey);
        String baiduCha = "YOUR_CHANNEL_APP_KEY";
        DKGameSDK.init(activity, baiduCha);

        DKGameSDK.setAppChannel(activity, settings.getAppid(), true,
                                settings.getAppkey());
        DKGameSDK.setAppChannel(activity, settings.getAppid(), true, baiduCha);

        // The version name comes from the settings and is null if setmVersionName was never
        // called.
        DKGameSDK.setAppVersionName(settings.getmVersionName(), settings.getAppkey());
        // 设置通知义务开关
        DKGameSDK.setOn(activity, baiduCha);

        // 初始化bdp SDK
        SapiConfig config = new SapiConfig("bdxs", "1", "YOUR_SAPI_SIGN_KEY",
                                           Domain.DOMAIN_ONLINE, BindType.EXPLICIT);
        config.setSupportKuaiTui(true);
        config.setDevicePackageSign("12345");
        BDAccountManager.getInstance().initial(activity.getApplicationContext(), config);
        
        // The SMS texts are looked up by resource name through DkResources and copied into
        // preferences under the short keys cmcc, cucc, ctcc, all and strategy.
        DkPreferences.getInstance(activity).putString("cmcc",
                activity.getString(DkResources.getStringId(activity, "dk_sms_cmcc")));
        DkPreferences.getInstance(activity).putString("cucc",
                activity.getString(DkResources.getStringId(activity, "dk_sms_cucc")));
        DkPreferences.getInstance(activity).putString("ctcc",
                activity.getString(DkResources.getStringId(activity, "dk_sms_ctcc")));
        DkPreferences.getInstance(activity).putString("all",
                activity.getString(DkResources.getStringId(activity, "dk_sms_all")));
        DkPreferences.getInstance(activity).putString("strategy",
                activity.getString(DkResources.getStringId(activity, "dk_sms_strategy")));
        // Stored as a literal template with three %s placeholders; nothing in this method fills
        // them.
        DkPreferences.getInstance(activity).putString("format", "VC#%s#%s#%s");
        
		// prepare() runs once per successful init2. startFunction only calls launch(), so it
		// relies on this step having run.
		functionHandler.getLauncher().prepare();

		// init bdpush config
		PushManager
				.startWork(activity, 0, "YOUR_PUSH_API_KEY");
		

		
		/*以下设置Push在通知栏的样式*/
		Resources resource = activity.getResources();
		// Every layout, id and drawable below is resolved by name from the game's own package at
		// runtime; Resources.getIdentifier returns 0 for a name it does not know.
		String pkgName = activity.getPackageName();		
		CustomPushNotificationBuilder cBuilder = new 
			CustomPushNotificationBuilder(		
            resource.getIdentifier("notification_custom_builder", "layout", pkgName),
            resource.getIdentifier("notification_icon", "id", pkgName),
            resource.getIdentifier("notification_title", "id", pkgName),
            resource.getIdentifier("notification_text", "id", pkgName));
	      // Auto-cancel removes the notification when the user taps it, and the defaults add the
	      // system sound and vibration.
	      cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
	      cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	      cBuilder.setStatusbarIcon(DkResources.getDrawableId(activity, "dk_icon_bdpush"));
	      cBuilder.setLayoutDrawable(resource.getIdentifier("dk_icon_bdpush", "drawable", pkgName));	      
	      // 推送高级设置，通知栏样式设置为下面的ID 指定的样式
	      PushManager.setNotificationBuilder(activity, 1, cBuilder);
	      
        //记录相关版本信息用于调试
        logVersionInfo(activity);
	}
	
	/**
	 * Writes debug facts only when DebugConfig.configExists(), and otherwise touches nothing.
	 * Package info for the game's own package is read twice; if that lookup throws
	 * NameNotFoundException, the stack trace is printed, entries already written stay, and the
	 * later entries are skipped.
	 */
	private void logVersionInfo(Activity activity) {
	    try {
	    if (DebugConfig.configExists()) { 
	    	DebugConfig.putConfigValue("method_init()", "已正常调用");
	    	//SDK版本
	    	DebugConfig.putConfigValue("versionCode_baidu_SDK",
	    			   "2.1.0");
	    	
	    	//发版日期
	    	DebugConfig.putConfigValue("发版日期",
	    			   "2014-08-15");
	    	
	        //游戏版本号
	    	DebugConfig.putConfigValue("versionCode_game",
	    							   activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode+"");
	    	//包名
	    	DebugConfig.putConfigValue("游戏包名",
	    							   activity.getPackageName());
	    	
	    	//游戏版本名
	    	DebugConfig.putConfigValue("游戏版本名", 
	    			   activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
	    	
	    	//init()方法调用位置
	    	DebugConfig.putConfigValue("init()方法调用位置",
	    							   DebugConfig.getCallStackNames());
	    	
	    	//是否在主线程中调用
	    	DebugConfig.putConfigValue("init()方法是否在主线程",
	    			   				   DebugConfig.isMainThread()+"");
	    	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public DkFunctionHandler getFunctionHandler() {
		return functionHandler;
	}

	/**
	 *横竖屏切换 重新处理界面
	 */
	public void handleIntent(Context context, Intent intent, IDKSDKCallBack pcb) {
		// instance is non-null here, because the constructor is private and getInstance is the
		// only way to get a manager.
		logger.debug(instance.toString());
		if (!isActivityReady())
			return;
		functionHandler.handleIntent(context, intent, pcb);
	}

	/**
	 * singleton
	 */
    public synchronized static DkPlatformManager getInstance() {
        // synchronized makes the null check and the creation one step, so concurrent first callers
        // share a single manager.
        if (instance == null) {
        	instance = new DkPlatformManager();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The destroyed broadcast goes out before SdkService is stopped. The debug entry is written
     * without the configExists check that logVersionInfo uses.
     */
    public void destroy(Context context) {
        DebugConfig.putConfigValue("destroy（）方法调用", "true");
    	broadcastDestroyed(context);
        SdkService.getInstance().stopService(context);
    }
    
    /**
     * 不要乱动这个方法，除非你清楚了解是在干嘛
     * @param ctx
     * @param intent
     * @param tdk
     * @param mulType
     * @param goodsName
     * @param isLandscape
     */
    public void callSupportApi(Context ctx,Intent intent,IDKSDKCallBack tdk,String mulType,String goodsName,boolean isLandscape){
		if (!isActivityReady())
			return;
		// Set before delegating, so onDKSupportForAPILoginProcess answers this tdk. Any earlier
		// listener is replaced, and when no listener is set that method restarts the app's launch
		// screen instead.
		DKProCallbackListener.setmDKSupportForAPIListner(tdk);
		functionHandler.callSupportApi(ctx, intent, tdk, mulType, goodsName, isLandscape);
    }

    /**
     * Turns off the remembered-login flag in the preferences reached through the stored Activity,
     * then clears the session.
     */
    public void clearLoginState() {
        DkPreferences.getInstance(activity).putBoolean(
                "dk_remember_login_state",
                false);
        DkSessionManager.getInstance().clearSession();
    }

    /**
     * getAppid, getAppkey and isLandscape read the stored settings, so calling them before a
     * successful init2 throws NullPointerException.
     */
    public String getAppid(){

    	return settings.getAppid();
    }

    public String getAppkey(){

    	return settings.getAppkey();
    }

    public boolean isLandscape(){

        // 1 gives true and the default 0 (portrait) gives false; any other non-zero value also
        // gives true.
        return (settings.getOrient()!= 0);
    }

    public void broadcastDestroyed(Context context){
    	// The broadcast carries only the action name, with no extras and no target package.
    	Intent intent = new Intent("action_sdk_destroyed");
    	context.sendBroadcast(intent);
    	
	}
    /**
     * Checks only that init2 has stored an Activity, not whether that Activity is still running.
     */
    public boolean isActivityReady () {
    	if (activity == null)
    		return false;
    	return true;
    }
    
    public void setSuspendWindowCallback(IDKSDKCallBack SuspendWindowCallBack){

    	//记录相关信息用于调试
    	DebugConfig.putConfigValue("DKSuspendWindowCallBack悬浮窗回调方法", "true");
    		
    	// Stores the listener that onSuspendWindowChangeUser reports to; a later call replaces it.
    	DKProCallbackListener.setDKSuspendWindowListener(SuspendWindowCallBack);
    }
    
    
    /**
     * 游戏logout之后退出SDK
     */
    public boolean logoutAndDestroy() {
        // Login state is cleared before the destroy broadcast goes out. Returns true whenever both
        // steps finish without throwing.
        clearLoginState();
        destroy(activity);
        return true;
    }

	public void startFunction() {
		// After the ready check, the launcher prepared in init2 is started with no extra argument.
		if (!isActivityReady())
			return;
        // 开始启动
        functionHandler.getLauncher().launch(activity, null);
	}
}
