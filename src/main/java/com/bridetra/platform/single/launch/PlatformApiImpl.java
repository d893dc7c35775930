/*
 * Lazily created singleton that implements PlatformApi by storing configuration in static
 * settings, setting up carrier payment SDKs, push and statistics, and opening the SDK's container
 * activity for payment. readManifestConfig copies manifest meta-data into DKSingleSDKSettings and
 * the DateUtils URLs. preInit then records the host Activity, orientation and SdkMode and starts
 * payment setup. init reads the sdkMode and appContext set earlier, so it depends on that order.
 * The remaining methods read the shared fields hostContext, landscape and gameInfo; gameInfo
 * arrives through setGameInfo and gates the floating view, pause and lottery calls. Several entry
 * points log and return without calling back when an argument is null.
 */
package com.bridetra.platform.single.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import com.bridetra.platform.single.order.query.OrderQueryTask;
import com.bridetra.platform.single.bdpass.BaiduPassManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.OnCompleteCallback;
import com.bridetra.platform.single.core.SdkInitializer;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.draw.LotteryManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.launch2.CmInitManager;
import com.bridetra.platform.single.launch2.DataSyncManager;
import com.bridetra.platform.single.ads.OrderQueryManager;
import com.bridetra.platform.single.launch2.PauseManager;
import com.bridetra.platform.single.launch2.PayChannelManager;
import com.bridetra.platform.single.launch2.SmsChannelManager;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.payment.CmgbPayHandler;
import com.bridetra.platform.single.payment.MmSdkManager;
import com.bridetra.platform.single.payment.WoStoreManager;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.service.ForegroundTracker;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.suspend.FloatHelper;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.LocationFileLoader;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;
import com.secneo.mmb.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PlatformApiImpl implements PlatformApi
{
	private Logger logger = Logger.getLogger(PlatformApiImpl.class.getSimpleName());

	/**
	 * Created on first use inside the class-locked getInstance, so concurrent first calls still
	 * yield one object.
	 */
	private static PlatformApiImpl instance;

	/**
	 * Set by readSimInfo to record whether a non-empty phone number was read.
	 */
	private boolean phoneFound;

	/**
	 * Set by preInit and passed on to LocationFileLoader and PauseManager to choose the layout
	 * orientation.
	 */
	private boolean landscape = false;

	/**
	 * Remains null until setGameInfo is called; while it is null, pause does nothing, the lottery
	 * reports disabled, and initWithCallback takes the loading path.
	 */
	private DKCrossRecommendData gameInfo;

	/**
	 * Holds the Activity given to preInit, which initGB and initWoStore cast back to Activity; it
	 * is null before preInit, and the lottery methods check for that.
	 */
	private Context hostContext;

	/**
	 * Overwritten by readManifestConfig, preInit, pay, payWithMethod and setAppContext, and always
	 * with an application context.
	 */
	private Context appContext;

	private Activity currentActivity;

	/**
	 * Cleared by each preInit so that the next initWithCallback made without gameInfo starts the
	 * location file load once.
	 */
	private boolean initialized;

	private SdkMode sdkMode;

	private PlatformApiImpl()
	{
		phoneFound = false;
		landscape = false;
	}

	public synchronized static PlatformApiImpl getInstance()
	{
		if (instance == null) {
			instance = new PlatformApiImpl();
		}
		return instance;
	}

	/**
	 * Filled in the background by loadItemList with the package names of installed non-system
	 * apps; it is null while loading or when the lookup fails.
	 */
	public JSONArray itemList;

	@Override
	public boolean readManifestConfig(Activity context) {
		appContext = context.getApplicationContext();

		String appId = null;
		String appKey = null;
		String appSecret = null;
		String channelId = null;
		String ver = null;
		//获取AndroidManifest.xml里面的信息
		try {
			// A missing meta-data key makes Bundle.get return null, so the chained toString
			// throws; the catch then returns false, as it also does for a missing package or
			// meta-data bundle.
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			appId = appInfo.metaData.get("dksdk_appid")
					.toString();
			appKey = appInfo.metaData.get("dksdk_appkey")
					.toString();
			appSecret = appInfo.metaData.get("dksdk_appsecret")
					.toString();
			channelId = appInfo.metaData.get("dksdk_channel").toString();
			ver = appInfo.metaData.get("dksdk_ver").toString();
		} catch (Exception e) {
			Log.e("BDGame", "e = " + e);
			e.printStackTrace();
			return false;
		}

		if (appId == null || appKey == null || appSecret == null
				|| channelId == null) {
			Log.e("BDGame",
					"DKPlatform Settings error, please check your settings!");
			return false;
		}
		// Besides the format check in DateUtils, appId must be 4 to 8 characters long: "123"
		// fails, while "1234" passes if it is valid.
		if(!DateUtils.isValidAppId(appId) || appId == null || appId.length() < 4 || appId.length()>8){
			logger.info("appId：" + appId); 
			Toast.makeText(appContext, "appId为空或者不符合规则，请检查！", Toast.LENGTH_SHORT).show();
			return false;
		}
		logger.info("appId：" + appId); 
		// Only the exact string "211" is accepted; the value is compared as text, so a number
		// stored as meta-data is converted by toString first.
		if(TextUtils.isEmpty(ver) || !ver.equals("211")){
			Toast.makeText(appContext, "请设置dksdk_ver为正确的版本号", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// A non-blank channel id read from the APK takes precedence over the dksdk_channel
		// meta-data value.
		String channelIdInApk = ApkVerifier.getChannelId(appContext);
		if(!channelIdInApk.trim().equals("")){
			channelId = channelIdInApk;
		}

		// This appends the appId to the shared URLs once; a later call leaves them as they are.
		saveAppConfig(appContext, appId, appKey, appSecret, channelId);
		return true;
	}

	@Override
	public void preInit(Activity cpActivity, boolean landscape, SdkMode sdkMode, DKCMMMData dkCMMM,
			DKCMGBData dkCMGB, DKCpWoStoreData woStore, OnCompleteCallback callback) {

		this.hostContext = cpActivity;
		this.landscape = landscape;
		this.initialized = false;
		this.appContext = cpActivity.getApplicationContext();

		// DKSingleSDKSettings.SCREEN_ORIENT is 0 for landscape and 1 for portrait.
		if (landscape) {
			DKSingleSDKSettings.SCREEN_ORIENT = 0;
		} else {
			DKSingleSDKSettings.SCREEN_ORIENT = 1;
		}

		this.sdkMode = sdkMode;
		// SdkInitializer, the network manager and statistics are set up in every mode, before the
		// SdkMode branch.
		SdkInitializer.init(cpActivity);
		com.bridetra.platform.single.network.NetworkManager.init();

		StatisticsManager.getInstance().init(appContext);
		
		// Only in SDK_PAY mode are carrier SDKs set up; every other mode completes immediately.
		if (SdkMode.SDK_PAY == this.sdkMode) {
			logger.info("DKPlatform preinit : SdkMode.SDK_PAY");
			
			String operator = DeviceUtil2.getOperator(appContext);

			if (NetworkUtil2.isNetworkAvailable()) {
				logger.info("DKPlatform preinit : isNetConnect");
				logger.info("DKPlatform preinit : gbData != null || mmData != null");

				// readSimInfo returns {phone, operator}; an empty operator is replaced with "cm",
				// so an online device with an unknown operator is handled like a "cm" one.
				String[] simInfo = readSimInfo();
				if("".equals(simInfo[1])){
					simInfo[1] = "cm";
				}

				if (!"".equals(simInfo[1])) {
					logger.info("DKPlatform preinit : initFlag");
					// CmInitManager receives the callback, so in this path completion is left to
					// it rather than signalled here.
					initPayChannels(dkCMMM, dkCMGB, simInfo, callback);
				}
				else{
					callback.onComplete();
				}
			} else {
				// When offline, MM and GB are set up directly, and only on a "cm" operator with
				// non-null data, before completion is signalled.
				if("cm".equals(operator))
				{
					if (dkCMMM != null) {
						initMM(dkCMMM);
					}
					if (dkCMGB != null) {
						initGB(dkCMGB);
					}
				}

				callback.onComplete();
			}
		}
		else{
			callback.onComplete();
		}
		
		logger.info("DKPlatform preinit : success");
	}
	
	@Override
	public void init() {
		// setupPay does work only if preInit set sdkMode to SDK_PAY; before preInit, sdkMode is
		// null and nothing is queried.
		setupPay(appContext);

		//获取游戏内道具列表
		loadItemList(appContext);

		try {
			// This returns before device info is read, so DeviceUtil2.initDevice is skipped when
			// hostContext is not an Activity.
			if (!(hostContext instanceof Activity)) {
				Log.e("BDGame",
						"DKPlatform onCreate : param cannot be activity");
				return;
			}

			if(Constants.useTestPushKey){
				PushManager.startWork(appContext,
						0, "YOUR_TEST_PUSH_API_KEY");
			}
			else{
				PushManager.startWork(appContext,
						0, "YOUR_RELEASE_PUSH_API_KEY");
			}
			PushManager.enableLbs(appContext);
		} catch (Exception e) {
			Log.e("BDGame", "PushManager.startWork  error");
		}

		//读取设备信息
		DeviceUtil2.initDevice(appContext);

		logger.info("DKPlatform init : success");
	}

	private void initPayChannels(DKCMMMData dkCMMM, DKCMGBData dkCMGB, String[] simInfo, OnCompleteCallback callback) {
		// Stores the phone and operator, the MM and GB data and the completion callback on the
		// CmInitManager singleton before starting it with the host Activity.
		CmInitManager cmInitManager = CmInitManager.getInstance();
		cmInitManager.setSession(simInfo[0], simInfo[1]);
		cmInitManager.setMmData(dkCMMM);
		cmInitManager.setGbData(dkCMGB);
		cmInitManager.setCallback(callback);
		cmInitManager.start(hostContext);
	}

	private void initMM(DKCMMMData dkCMMM) {
		logger.info("initMM ");
		MmSdkManager mmSdkManager = MmSdkManager.getInstance();
		// The MM id and key come from the data object, which preInit checks for null before
		// calling.
		mmSdkManager.init(hostContext,
				dkCMMM.getMMid(),
				dkCMMM.getMMkey());
	}

	private void initGB(DKCMGBData dkCMGB) {
		logger.info("initGBSDK ");
		// The three GB values are passed as a positional array: game name, CP name, then CP server
		// number.
		CmgbPayHandler gbPayHandler = CmgbPayHandler.getInstance((Activity) hostContext);
		gbPayHandler.initSdk(new String[]{
				dkCMGB.getGameName(),
				dkCMGB.getCpName(),
				dkCMGB.getCpServerNum()
		});
	}
	
	private void initWoStore(DKCpWoStoreData woData) {
		logger.info("initCpWoSrore ");
		WoStoreManager woManager = WoStoreManager.getInstance((Activity) hostContext);
		woManager.init();
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	private void setupPay(Context context) {
		if (SdkMode.SDK_PAY == this.sdkMode) {
			// Only in SDK_PAY mode: the pay-channel request starts first, then queryPayChannel
			// reads the SIM again and may start the SMS channel lookup.
			PayChannelManager.getInstance().startRequest(appContext);
			queryPayChannel();
		}
	}

	private void saveAppConfig(Context context, String appId, String appKey, String appSecret, String channelId) {
		// These static settings are shared with the rest of the SDK, and a later call overwrites
		// them.
		DKSingleSDKSettings.SDK_APPID = appId;
		DKSingleSDKSettings.SDK_APPKEY = appKey;
		DKSingleSDKSettings.SDK_APPSECRET = appSecret;
		DKSingleSDKSettings.SDK_CHANNELID = channelId;
		// "appId/" is appended only if not already present. Example: a base of ".../api/" with
		// appId 1234 becomes ".../api/1234/".
		DateUtils.baseUrl = withAppId(DateUtils.baseUrl, DKSingleSDKSettings.SDK_APPID);
		DateUtils.payUrl = withAppId(DateUtils.payUrl, DKSingleSDKSettings.SDK_APPID);
		DateUtils.loginUrl = withAppId(DateUtils.loginUrl, DKSingleSDKSettings.SDK_APPID);
		DateUtils.hostUrl = withAppId(DateUtils.hostUrl, DKSingleSDKSettings.SDK_APPID);

		// The device model string from Build.MODEL is stored as the phone user-agent value.
		DKSingleSDKSettings.PHONE_UA = Build.MODEL;

		logger.debug("bridetra appId = " + appId + " ,appKey = " + appKey
				+ " ,appSecret = ***" + " channelid = "
				+ DKSingleSDKSettings.SDK_CHANNELID + " ver = "
				+ "2.1.1_20160927");

		logger.info("initBasicData appId = " + appId + " ,appKey = " + appKey
				+ " ,appSecret = ***" + " channelid = "
				+ DKSingleSDKSettings.SDK_CHANNELID + " ver = "
				+ "2.1.1_20160927");
	}

	private static String withAppId(String url, String appId) {
		String suffix = appId + "/";
		// The check is textual: with appId "1234", a URL ending in "11234/" already ends in
		// "1234/" and is left unchanged.
		return url.endsWith(suffix) ? url : url + suffix;
	}

	private void loadItemList(final Context context){
		new AsyncTask<Void, Void, JSONArray>(){ 

			@Override
			protected JSONArray doInBackground(Void... params) {
				// itemList is cleared first, so readers see null until the scan finishes, and null
				// remains if the scan fails.
				getInstance().itemList = null;
				List<?> list = getNonSystemPackages(context);
				if(list != null) {
					getInstance().itemList = new JSONArray(list);
				} 
				return getInstance().itemList;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				// The package list is not passed on; DataSyncManager.sync receives only the
				// context, so itemList is read through the singleton's public field.
				startDataSync(result);
			}

			private void startDataSync(JSONArray result) {
				DataSyncManager syncManager = DataSyncManager.getInstance();
				syncManager.sync(context);
			}  
		}.execute();
	}

	private List<String> getNonSystemPackages(Context context) {
		// The lock is on the context object passed in, which here is the application context from
		// init.
		synchronized(context) {
			try {
				PackageManager pm = context.getPackageManager();
				List<PackageInfo> packageInfos = 
						pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
				List<String> packages = new ArrayList<String>();
				for (PackageInfo info : packageInfos) {
					// Packages whose applicationInfo has the FLAG_SYSTEM bit set are excluded,
					// leaving only apps installed by the user.
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						packages.add(info.packageName);
					}
				}
				return packages;
			} catch (Exception e) {
				return null;
			}
		}
	}

	//支付指令通用接口
	public void pay(Context context, GamePropsInfo dkPlatformGameProps,
			DKCMMdoData dkCMMDO, DKCMMMData dkCMMM,
			DKCMGBData dkCMGB, DKCMYBKData dkCMYBK,
			DKCpWoStoreData woData, IDKSDKCallBack callback) {
		// The callback is checked first, so when several arguments are null, nothing is reported
		// to the game.
		if (callback == null) {
			Log.e("BDGame", "Payment callback can not be null");
			return;
		}

		if (context == null) {
			Log.e("BDGame", "paramContext can not be null");
			return;
		}
		if (null == dkPlatformGameProps) {
			Log.e("BDGame", "dkPlatformGameProps can not be null");
			return;
		}

		appContext = context.getApplicationContext();

		String userSt = dkPlatformGameProps.getUserdata();
		// Non-empty userdata rejected by StringUtils.checkUserData ends the call with result code
		// 3015 and no order data, before any screen opens.
		if (userSt != null && ! "".equals(userSt)) {
			if (StringUtils.checkUserData(userSt)) {
				callback.onResponse(UserSession.getInstance().buildResult(
						3015, (DKOrderInfoData) null));  
				return;
			}
		}

		Intent intent = new Intent(appContext, DKContainerActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP lets an existing container activity be reused instead of
		// stacking a second payment screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("cp_to_bridetra_data", dkPlatformGameProps);
		intent.putExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getViewId());

		// Carrier data travels only when DKSingleSDKSettings.PHONE_MNC matches: the four mobile
		// payloads for "cm" and the Wo store data for "cu"; other operators get only the props and
		// the view id.
		if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
			if (dkCMMDO != null) {
				intent.putExtra("cm_mdo_data", dkCMMDO);
			} 
			if (dkCMMM != null) {
				intent.putExtra("cm_mm_data", dkCMMM);
			}
			if (dkCMGB != null) {
				intent.putExtra("cm_gb_data", dkCMGB);
			}
			if (dkCMYBK != null) {
				intent.putExtra("cm_ybk_data", dkCMYBK);
			}
		}
		
		if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
			if (woData != null) {
				intent.putExtra("cu_wo_data", woData);
				
				Log.i("BDGame", "DKPlatform invokePayCenterActivity : success1111   woData:" + woData);
			}
		}

		// The connector gets both the caller's context and the callback, so the payment result can
		// be routed back to the game.
		SdkInitManager.getInstance().getConnector().launch(context, intent, callback);
		Log.i("BDGame", "DKPlatform invokePayCenterActivity : success   woData:" + woData);
	}

	private String[] readSimInfo() {
		String phone;
		String operator;

		// An absent phone number is normalised to "", so index 0 is never null.
		phone = DeviceUtil2.getPhoneNumber(appContext);
		if (phone == null || "".equals(phone)) {
			phone = "";
			phoneFound = false;
			Log.i("BDGame", "The telephone number cannot be found.");
		} else {
			phoneFound = true;
			Log.i("BDGame", "The telephone number can be found.");
		}

		operator = DeviceUtil2.getOperator(appContext);

		// Index 0 holds the phone number and index 1 the operator, the layout that preInit and
		// queryPayChannel expect.
		String[] s = new String[2];
		s[0] = phone;
		s[1] = operator;
		return s;
	}

	public boolean isPhoneFound() {
		return phoneFound;
	}

	public void setPhoneFound(boolean phoneFound) {
		this.phoneFound = phoneFound;
	}

	private void queryPayChannel() {
		String[] simInfo = readSimInfo();
		String phone = simInfo[0];
		String operator = simInfo[1];
		Log.i("BDGame", "queryMobilePayChannel operator = " + operator);
		// The SMS channel lookup needs both a network connection and a non-empty operator;
		// otherwise it is skipped without notice.
		if (NetworkUtil2.isNetworkAvailable() && !"".equals(operator)) {
			SmsChannelManager channelManager =SmsChannelManager.getInstance();
			channelManager.setSession(phone, operator);
			channelManager.start(hostContext);
		}
	}

	public Context getAppContext() {
		// Returns null before readManifestConfig, preInit, pay or setAppContext has set the field.
		if (this.appContext == null) {
			Log.e("Error", "getApplicationContext");
			return null;
		}
		return this.appContext;
	}


	public void setAppContext(Context context) {
		this.appContext = context.getApplicationContext();
	}

	@Override
	public void exit(Activity activity, IDKSDKCallBack callback) {
		if (activity == null || (!(activity instanceof Activity))) {
			Log.e("Error",
					"Exit : param is invalid!");
			return;
		}

		// gameInfo is passed as it stands, so the exit dialog can be built before setGameInfo,
		// with null.
		ExitDialogHelper.showExitDialog(activity, gameInfo, callback).show();
	}

	@Override
	public void initWithCallback(Activity activity, IDKSDKCallBack callback) {
		logger.info("bdgameInit");
		// An invalid Activity or callback is reported back through the callback as a plain message
		// string whenever a callback exists.
		if (activity == null || (!(activity instanceof Activity)) || null == callback) {
			Log.e("Error",
					"Init : param is invalid!!!");
			if(null != callback)
				callback.onResponse("Init : param is invalid!!!");
			return;
		}

		if (gameInfo != null) {
			List<?> recGamesList = gameInfo.getCommonGamesList();
			// The floating view appears if any one holds: a non-empty common games list, the
			// lottery enabled, or suspend show type 2 with a non-empty third-page URL.
			if ((null != recGamesList && recGamesList.size() > 0)
					|| (getInstance().isLotteryEnabled()) 
					|| (gameInfo.getSuspendShowType() == 2  && gameInfo.getSuThreePageUrl()!=null && !gameInfo.getSuThreePageUrl().equals(""))) {
				FloatHelper.getInstance().show(activity, gameInfo);
			} 
			// Once gameInfo is present, the call ends here whether or not the view was shown, and
			// the location load is not repeated.
			return;
		} 

		// Without gameInfo, only the first call after preInit starts the load; later calls return
		// silently until preInit resets the flag.
		if (!initialized) {
			initialized = true;
			LocationFileLoader.getInstance().load(activity, callback, landscape);
		}
	}

	@Override
	public void pause(Activity activity,IDKSDKCallBack callback) {
		// A rapid repeat tap is dropped with no callback at all.
		if (ClickThrottle.isRapidClick())
			return;

		if (activity == null || (!(activity instanceof Activity)) || null == callback) {
			Log.e("Error",
					"Pause : param is invalid!!!");
			if(null != callback)
				callback.onResponse("Pause : param is invalid!!!");
			return;
		}

		// Without gameInfo, a valid pause request does nothing and the callback is never invoked.
		if (gameInfo != null) {
			PauseManager.getInstance(null, null, landscape).onPause(activity, gameInfo, callback,
					landscape);
		}
	}

	public DKCrossRecommendData getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(DKCrossRecommendData gameInfo) {
		this.gameInfo = gameInfo;
	}

	@Override
	public void queryOrderStatus(Context context,
			String orderId,
			int orderStatusQueryType,
			IDKSDKCallBack callback) {
		// Invalid input is logged only; the callback, if present, is not told.
		if (orderId == null || "".equals(orderId)) {
			Log.e("Error", "invalid orderId");
			return;
		}
		if (callback == null) {
			Log.e("Error", "invalid interface to query order status");
			return;
		}
		OrderQueryManager queryManager =OrderQueryManager.getInstance();
		// The query parameters are set on the shared manager before start, so the order of these
		// two calls matters.
		queryManager.query(orderId, orderStatusQueryType, callback);
		queryManager.start(context.getApplicationContext());
	}

	@Override
	public void queryOwnedItems(Context context, IDKSDKCallBack callback) {
		// Unfinished orders from the local order database are handed, with the application
		// context, to OrderQueryTask, which reports through the callback.
		ArrayList<?> orders = com.bridetra.platform.single.database.OrderDbManager.getInstance(context).getUnfinishedOrders();
		new OrderQueryTask().setCallback(callback).execute(new Object[]{orders, context.getApplicationContext()});	
	}

	@Override
	public boolean isLotteryEnabled(){
		// Returns false before preInit, when offline, or when gameInfo is missing; otherwise any
		// nonzero flag counts as enabled.
		if(hostContext == null)
			return false;

		if(!NetworkUtil2.isNetworkAvailable())
			return false;

		if(gameInfo != null){
			if(gameInfo.getFlagLotteryDraw() == 0)
				return false;

			return true;
		}

		return false;
	}

	@Override
	public void openLottery(IDKSDKCallBack callback) {
		if(hostContext == null)
			return;

		if(!NetworkUtil2.isNetworkAvailable()){
			ToastUtil.showToast(hostContext, "无网络,请检查网络后重试");
			return;
		}

		// A missing gameInfo shows the loading toast and falls through; the final check then skips
		// opening.
		if(gameInfo == null){
			ToastUtil.showToast(hostContext, "数据加载中,请稍后再试");
		}
		else if(gameInfo.getFlagLotteryDraw() != 1){
			ToastUtil.showToast(hostContext, "抽奖活动已结束");
			return;
		}

		if(gameInfo != null && gameInfo.getFlagLotteryDraw() == 1){
			LotteryManager.getInstance().openLottery(hostContext, callback);
		}
	}

	@Override
	public void onAttach(Context context) {
		// Foreground and background notices map to StatisticsManager's onResume and onPause.
		StatisticsManager.getInstance().onResume(context);
	}

	@Override
	public void onDetach(Context context) {
		StatisticsManager.getInstance().onPause(context);
	}

	public Context getContext() {
		return appContext;
	}

	//初始化登录域账户
	@Override
	public void initAccountSdk(Application application) {
		BaiduPassManager.getInstance().initApplication(application);
		// The anti-addiction heartbeat runs while one of the game's activities is in front.
		application.registerActivityLifecycleCallbacks(new ForegroundTracker());
	}

	@Override
	public void login(Context context, IDKSDKCallBack callback) {
		// Delegates to BaiduPassManager.init with the caller's context and callback.
		BaiduPassManager.getInstance().init(context, callback);
	}

	@Override
	public void logout(Context context, IDKSDKCallBack callback) {
		// Delegates to BaiduPassManager.login.
		BaiduPassManager.getInstance().login(context, callback);
	}

	@Override
	public void checkLogin(Context context, IDKSDKCallBack callback) {
		// Delegates to BaiduPassManager.changeAccount.
		BaiduPassManager.getInstance().changeAccount(context, callback);
	}

	@Override
	public void bindPhone(Context context, IDKSDKCallBack callback) {
		// Delegates to BaiduPassManager.modifyPassword.
		BaiduPassManager.getInstance().modifyPassword(context, callback);
	}

	@Override
	public void payWithMethod(Context context, GamePropsInfo dkPlatformGameProps,
			DKCMMdoData dkCMMDO, DKCMMMData dkCMMM,
			DKCMGBData dkCMGB, DKCMYBKData dkCMYBK,
			DKCpWoStoreData woData, IDKSDKCallBack callback,
			String payMethod) {
		if (callback == null) {
			Log.e("BDGame", "Payment callback can not be null");
			return;
		}

		if (context == null) {
			Log.e("BDGame", "paramContext can not be null");
			return;
		}
		if (null == dkPlatformGameProps) {
			Log.e("BDGame", "dkPlatformGameProps can not be null");
			return;
		}

		// Checks and the userdata rejection match pay; the only difference is the extra PAYMETHOD
		// intent extra.
		appContext = context.getApplicationContext();

		String userSt = dkPlatformGameProps.getUserdata();
		if (userSt != null && ! "".equals(userSt)) {
			if (StringUtils.checkUserData(userSt)) {
				callback.onResponse(UserSession.getInstance().buildResult(
						3015, (DKOrderInfoData) null));  
				return;
			}
		}

		Intent intent = new Intent(appContext, DKContainerActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("cp_to_bridetra_data", dkPlatformGameProps);
		intent.putExtra("PAYMETHOD", payMethod);
		intent.putExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getViewId());

		if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
			if (dkCMMDO != null) {
				intent.putExtra("cm_mdo_data", dkCMMDO);
			} 
			if (dkCMMM != null) {
				intent.putExtra("cm_mm_data", dkCMMM);
			}
			if (dkCMGB != null) {
				intent.putExtra("cm_gb_data", dkCMGB);
			}
			if (dkCMYBK != null) {
				intent.putExtra("cm_ybk_data", dkCMYBK);
			}
		}
		
		if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
			if (woData != null) {
				intent.putExtra("cu_wo_data", woData);
				
				Log.i("BDGame", "DKPlatform invokePayCenterActivity : 11success   woData:" + woData);
			}
		}

		SdkInitManager.getInstance().getConnector().launch(context, intent, callback);
		Log.i("BDGame", "DKPlatform invokePayCenterActivity : success   woData:" + woData);
	}

	@Override
	public void installHelper(Application application) {
		try {
			String pkName = "";
			// The current process name is found by matching its pid among the running processes,
			// so the helper is not installed in the separate gameplus service process.
			int myPid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
				if (processInfo.pid == myPid) {
					pkName = processInfo.processName;
					break;
				}
			}
			logger.info("invokeMMHelperInstall  pkName = " + pkName);
			if ("com.baidu.platform.gameplus.service".equals(pkName)) {
				return;
			}
		} catch (Exception e) {}
		Helper.install(application);
	}

	@Override
	public void showDialog(Context context, IDKSDKCallBack callback) {
		// The dialog is built with the given context and callback and shown at once.
		ExitDialogHelper.createRealNameDialog(context, callback).show();
	}

	@Override
	public void loadNativeLib(Application application) {
		logger.info("加载基地libmegjb.so文件 ");
		// A load failure is only printed and the method returns normally, so the caller is not
		// told whether the library loaded.
		try {
			// System.loadLibrary throws UnsatisfiedLinkError, which is an Error and not an
			// Exception, so this catch takes any Throwable.
			System.loadLibrary("megjb");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
