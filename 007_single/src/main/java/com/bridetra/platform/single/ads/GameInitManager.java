/*
 * Drives the cross-promotion startup once recommendation data exists: gameInit polls
 * PlatformApiImpl for it, retrying through TimeoutTimer up to eight times, then shows the
 * suspension window, builds a recommendation or downloaded-game dialog, starts the banner manager
 * and reports stored download and install counts. Activity, callback and autoShow are static and
 * are replaced by each getInstance call that passes both an activity and a callback, so later work
 * always targets the most recently registered activity. The download listener registered by init3
 * records finished downloads, saves them and refreshes cachedApps, which hasLocalApk and the list
 * builders read. downloadFinished decides whether downloaded games may appear in dialogs. onPause
 * repeats the dialog choice for show type 1.
 */
package com.bridetra.platform.single.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKGameItemData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.GoodGameDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.TimeoutTimer;
import com.bridetra.platform.single.view.BannerInsertDialog;
import com.bridetra.platform.single.view.NoticeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameInitManager {

	private static GameInitManager instance;
	private static Activity activity;
	private static IDKSDKCallBack callback;
	private static boolean autoShow;
	/**
	 * Counts gameInit attempts that found no recommendation data. It is never reset, so the limit
	 * of eight covers the whole lifetime of the singleton.
	 */
	private int initRetryCount;
	private Logger logger = Logger.getLogger(GameInitManager.class
			.getSimpleName());
	/**
	 * Posting a message with what 0 reruns gameInit on this handler's looper thread; other values
	 * are ignored. The no-argument Handler binds to the looper of the thread that first creates
	 * the instance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				gameInit();
			}
		}
	};

	/**
	 * 下载完成回调中记录的已下载游戏信息
	 * */
	public static List<GPDownloadedAppInfo> downloadedApps = new ArrayList<GPDownloadedAppInfo>();

	/**
	 * 缓存从本地加载的已下载游戏列表
	 */
	private static List<GPDownloadedAppInfo> cachedApps;
	public NoticeDialog popupView;
	/**
	 * Set only by the download listener and never cleared, so downloaded games stay out of every
	 * dialog until a download finishes in this process.
	 */
	private boolean downloadFinished;

	private GameInitManager() {
	}

	/**
	 * The stored activity, callback and autoShow change only when both activity and callBack are
	 * non-null. A call with nulls returns the existing instance, which keeps the earlier context.
	 */
	public synchronized static GameInitManager getInstance(Activity activity,
			IDKSDKCallBack callBack, boolean autoShow) {
		if (activity != null) {
			if (callBack != null) {
				GameInitManager.activity = activity;
				GameInitManager.callback = callBack;
				GameInitManager.autoShow = autoShow;
			}
		}

		if (null == instance) {
			instance = new GameInitManager();
		}
		return instance;
	}

	/**
	 * 收到what为0的消息时执行gameInit的Handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * With data present, it shows everything and stops the timer. Otherwise it restarts the timer
	 * and counts the attempt. When the count has already reached 8, the callback receives the
	 * error and the timer is stopped.
	 */
	public void gameInit() {
		logger.info("gameInit");
		DKCrossRecommendData recommendGameData = PlatformApiImpl.getInstance()
				.getGameInfo();
		if (recommendGameData != null) {
			showAdsInit(recommendGameData, autoShow);
			TimeoutTimer.getInstance().stop();
		} else {
			logger.info("gameInit getLocationFileData checkCount = "
					+ initRetryCount);

			// 推荐数据尚未获取到时重试，最多8次
			if (initRetryCount < 8) {
				TimeoutTimer.getInstance().start(activity, callback, autoShow);
				initRetryCount++;
			} else {
				if (callback != null) {
					callback.onResponse("request ad error: no data");
				}
				TimeoutTimer.getInstance().stop();
			}

		}
	}

	private void showAdsInit(DKCrossRecommendData recommenDKCrossRecommendData,
			boolean autoShow) {
		logger.info("showAdsInit");
		// Any one condition is enough: the SDK reports ready, the common games list is non-empty,
		// or the suspend show type is 2 with a non-empty three-page URL.
		if (PlatformApiImpl.getInstance().isSdkReady()
				|| (recommenDKCrossRecommendData.getCommonGamesList() != null && recommenDKCrossRecommendData
						.getCommonGamesList().size() > 0)
				|| (2 == recommenDKCrossRecommendData.getSuspendShowType()
						&& recommenDKCrossRecommendData.getSuThreePageUrl() != null && !recommenDKCrossRecommendData
						.getSuThreePageUrl().equals(""))) {
			logger.info("showAdsInit show suspension");
			SuspendManager.getInstance().show(activity,
					recommenDKCrossRecommendData);
		}
		// commit writes isView=false synchronously, so the value is stored before the popup logic
		// runs.
		clearShowFlag();
		showPopupOnInit(activity, recommenDKCrossRecommendData, callback,
				autoShow);

		// Counter reporting reads a file and sends one event per counted item, so it runs off the
		// UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				reportDownloadStats();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {

			}
		}.execute();

	}

	/**
	 * 上报本地记录的游戏+下载、安装次数，每次计数上报一次
	 */
	private void reportDownloadStats() {
		// The map holds "download_num" and "install_num" counts. For example, a download_num of 3
		// sends three events, each with count 1. The file is then cleared so the counts are not
		// sent again. When the map is null, nothing is sent and nothing is cleared.
		@SuppressWarnings("unchecked")
		Map<String, Integer> map = (HashMap<String, Integer>) FormatUtil
				.loadObject(DateUtils.COUNTER_FILE, DateUtils.COUNTER_KEY);
		if (map != null) {

			Integer t = map.get("download_num");
			if (t != null) {
				// t-- > 0 loops exactly t times, so a zero or negative count sends nothing.
				while (t-- > 0) {
					SdkFacade.getInstance().sendRecommendStatistics(
							"download_num", "", "", 1);
				}
			}
			t = map.get("install_num");
			if (t != null) {
				while (t-- > 0) {
					SdkFacade.getInstance().sendRecommendStatistics(
							"install_num", "", "", 1);
				}
			}
			DateUtils.clearObject(DateUtils.COUNTER_FILE,
					DateUtils.COUNTER_KEY);
		}
	}

	private void clearShowFlag() {
		SharedPreferences.Editor InitData = activity.getSharedPreferences(
				"isShow", 0).edit();
		InitData.putBoolean("isView", false);
		InitData.commit();
	}

	private void showPopupOnInit(
			Activity activity,
			DKCrossRecommendData recommenDKCrossRecommendData,
			IDKSDKCallBack callback, boolean autoShow) {

		List<DKGameItemData> packageList = null;

		boolean needDownload = false, isNoticeGame = false, isCommonGame = false;
		int downloadShowType, isWifi = 1;
		// Reflects cachedApps as it stands at this moment. The background load that hasLocalApk
		// may start only fills the cache for later calls.
		boolean isHasLocalApk = hasLocalApk();

		downloadShowType = recommenDKCrossRecommendData.getAdsGameData()
				.getShowType();
		// Only show type 0 is considered at init. onPause handles type 1.
		if (0 == downloadShowType) {
			needDownload = true;
		}

		isWifi = NetworkUtil.isWifiConnected(GameInitManager.activity) ? 1 : 0;

		if ((recommenDKCrossRecommendData.getAdsGameData().getGameList() != null && recommenDKCrossRecommendData
				.getAdsGameData().getGameList().size() > 0)) {
			isCommonGame = true;
		}

		// Because of the grouping, the notice-game case needs show type 0 and Wi-Fi, plus either a
		// notice game with a non-empty URL or a non-empty ads game list.
		if (needDownload
				&& isWifi == 1
				&& ((recommenDKCrossRecommendData.getNoticeGameData() != null && (!recommenDKCrossRecommendData
						.getNoticeGameData().getUrl().equals("")) || (isCommonGame))
				)) {

			isNoticeGame = true;
		}

		if (isNoticeGame) {
			List<DKGameItemData> recommendList = buildRecommendList(activity,
					recommenDKCrossRecommendData, cachedApps, isHasLocalApk);

			// A dialog is created only when the list is non-empty. Otherwise mRecommendDialogView
			// keeps whatever an earlier call put there.
			if (recommendList != null && recommendList.size() > 0)
				GoodGameDialogHelper.mRecommendDialogView = new BannerInsertDialog(
						activity, recommendList, autoShow);

		} else if ((recommenDKCrossRecommendData.getAdsGameData().getShowType() == 0)
				&& NetworkUtil.isWifiConnected(GameInitManager.activity)) {
			// Reached under type 0 and Wi-Fi only when neither a notice game nor common games
			// exist. The only dialog left is the background list of downloaded games.
			if (downloadFinished) {

				// isHasLocalApk being true guarantees that cachedApps has an entry at index 0.
				// Only that first app is checked for being installed at its version.
				if (isHasLocalApk
						&& !DateUtils.isPackageInstalled(activity,
								cachedApps.get(0).getPackageName(), cachedApps
										.get(0).getVersionInt())
						&& NetworkUtil.isWifiConnected(activity)) {
					packageList = buildBgList(cachedApps);

					GoodGameDialogHelper.mRecommendDialogView = new BannerInsertDialog(
							activity, packageList, autoShow);
				}
			}
		}

		// The banner manager starts on Wi-Fi whatever dialog was or wasn't built.
		if (NetworkUtil.isWifiConnected(GameInitManager.activity)) {
			BannerAdManager.getInstance().start(activity,
					recommenDKCrossRecommendData, true, autoShow);
		}

		// Success is reported even when no dialog was created.
		if (callback != null) {
			callback.onResponse("Init : success!!!");
		}
	}

	/**
	 * 供cp在activity的onPause处调用
	 * 
	 * @param activity
	 *            当前activity
	 * @param recommenDKCrossRecommendData
	 *            游戏推荐数据
	 * @param callback
	 *            结果回调
	 * @param autoShow
	 *            是否自动显示对话框
	 */
	public void onPause(Activity activity,
			DKCrossRecommendData recommenDKCrossRecommendData,
			IDKSDKCallBack callback, boolean autoShow) {
		List<DKGameItemData> packageList = null;

		boolean isHasLocalApk = hasLocalApk();

		// Only the size of this ads game list is tested. The dialog content itself comes from the
		// pointer list inside buildRecommendList.
		List<DKGameItemData> rgl = recommenDKCrossRecommendData.getAdsGameData().getGameList();

		boolean recShowType = recommenDKCrossRecommendData.getAdsGameData()
				.getShowType() == 1;
		boolean isWifi = NetworkUtil
				.isWifiConnected(GameInitManager.activity);

		if (recShowType && isWifi) {

			//如果推荐列表有内容显示推荐列表
			if (rgl != null
					&& rgl.size() > 0 && NetworkUtils.isNetworkAvailable()) {
				GoodGameDialogHelper.mRecommendDialogView = new BannerInsertDialog(
						activity, buildRecommendList(activity,
								recommenDKCrossRecommendData, cachedApps, isHasLocalApk), autoShow);
				
			}else if(downloadFinished
					&& isHasLocalApk
					&& !DateUtils.isPackageInstalled(activity, cachedApps.get(0)
							.getPackageName(), cachedApps.get(0).getVersionInt())
					&& NetworkUtils.isNetworkAvailable()){
				packageList = buildBgList(cachedApps);
				GoodGameDialogHelper.mRecommendDialogView = new BannerInsertDialog(
						activity, packageList, autoShow);
			}
		}

		if (callback != null) {
			callback.onResponse("Pause : success!!!");
		}

	}

	/**
	 * 构建游戏推荐列表
	 * 
	 * @return 推荐列表
	 */
	private List<DKGameItemData> buildRecommendList(Context context,
			DKCrossRecommendData recommenDKCrossRecommendData,
			List<GPDownloadedAppInfo> downloadApps, boolean isHasLocalApk) {

		List<DKGameItemData> pl = new ArrayList<DKGameItemData>();
		List<DKGameItemData> grl = null;
		DKGameItemData si = null;

		if (recommenDKCrossRecommendData.getAdsGameData() != null) {
			if (recommenDKCrossRecommendData.getAdsGameData()
					.getPointerList() != null) {
				grl = recommenDKCrossRecommendData.getAdsGameData()
						.getPointerList();
			}
		}

		if (downloadApps != null && downloadApps.size() > 0) {
			List<String> pendingIds = new ArrayList<String>();
			for (int i = 0; i < downloadApps.size(); i++) {
				// 已经下载完但未安装的需要放在第一个
				GPDownloadedAppInfo di = downloadApps.get(i);
				// An app counts as pending only when a download finished in this process, a local
				// APK exists, and the app is not installed at its recorded version.
				if ((downloadFinished == true && isHasLocalApk == true && !DateUtils
						.isPackageInstalled(context, di.getPackageName(),
								di.getVersionInt()))) {
					si = toDownloadItem(di);
					if (!si.getGameName().equals("")) {
						pl.add(si);
					}
					pendingIds.add(di.getGameId());
				}
			}
			for (int j = 0; grl != null && j < grl.size(); j++) {
				si = grl.get(j);

				if (0 != si.getSortOrder()) {
					if (pendingIds.contains(si.getApkSize()))
						continue;
					pl.add(si);
				}
			}
		} else {
			if (grl != null) {
				for (DKGameItemData item : grl) {
					if (0 != item.getSortOrder()) {
						pl.add(item);
					}
				}
			}
		}

		return pl;
	}

	/**
	 * 构建游戏背景列表
	 */
	private List<DKGameItemData> buildBgList(List<GPDownloadedAppInfo> downloadApps) {
		List<DKGameItemData> packageList = new ArrayList<DKGameItemData>();
		DKGameItemData si = null;
		for (int i = 0; i < downloadApps.size(); i++) {
			GPDownloadedAppInfo di = downloadApps.get(i);
			if (di.getBgurl().equals("")) {
				continue;
			}
			si = toDownloadItem(di);
			packageList.add(si);
		}
		return packageList;
	}

	/**
	 * Copies downloaded-app fields into item fields with different names: gameName holds bgurl,
	 * apkPackage the game name, apkSize the game id, apkMd5 the save name, description the size as
	 * text, author the promotion and version the package name. Code reading these items must use
	 * the same mapping.
	 */
	private DKGameItemData toDownloadItem(GPDownloadedAppInfo di) {
		DKGameItemData si;
		si = new DKGameItemData();
		si.setGameName(di.getBgurl());
		si.setDownloadUrl(di.getDownloadUrl());
		si.setApkPackage(di.getGameName());
		si.setApkSize(di.getGameId());
		si.setApkMd5(di.getSaveName());
		si.setDescription(String.valueOf(di.getSize()));
		si.setAuthor(di.getPromotion());
		si.setVersion(di.getPackageName());
		si.setCategory("");
		si.setShowFlag(-1);
		return si;
	}

	/**
	 * 从缓存和配置文件中判断，是否下载过apk
	 * 
	 * @return 是否存在已下载的apk文件
	 */
	private boolean hasLocalApk() {

		boolean isdownload = false;

		// The background task loads the list from DOWNLOAD_FILE only while cachedApps is null.
		// When cachedApps is already set, the task just returns it.
		new AsyncTask<Void, Void, List<GPDownloadedAppInfo>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected List<GPDownloadedAppInfo> doInBackground(Void... params) {

				if (cachedApps == null) {
					// 从本地文件加载下载列表
					cachedApps = (List<GPDownloadedAppInfo>) DateUtils.loadObject(
							DateUtils.DOWNLOAD_FILE,
							DateUtils.DOWNLOAD_KEY);
				}

				return cachedApps;
			}

			@Override
			protected void onPostExecute(List<GPDownloadedAppInfo> result) {
				cachedApps = result;
			}
		}.execute();

		// The check runs at once on the calling thread. It reads cachedApps before the background
		// load can finish, so a first call with an empty cache returns false.
		if (cachedApps == null) {
			return false;
		} else {
			// Only the first entry is checked. It needs a non-null local path that GamePlusAPI
			// reports as an existing file.
			if (cachedApps.size() > 0
					&& cachedApps.get(0).getLocalPath() != null
					&& GamePlusAPI.getInstance().checkApkFileExsit(
							cachedApps.get(0).getLocalPath())) {
				isdownload = true;
			}
		}

		return isdownload;
	}

	/**
	 * 初始化游戏Plus服务
	 * 
	 * @param application
	 *            当前应用
	 */
	public void init3(Application application) {
		// 初始化下载
		logger.info("\u521d\u59cb\u5316\u6e38\u620fPlus");

		// Clears the records of an earlier init. The saved file and cachedApps stay as they are
		// until the next finished download overwrites them.
		if (downloadedApps != null && downloadedApps.size() > 0) {
			downloadedApps.clear();
		}

		GamePlusAPI.getInstance().init(application, "BMG_OFFLINE",
				DKSingleSDKSettings.SDK_APPID);
		GamePlusAPI.getInstance().IGetDownloadList(downloadListener);
	}

	/**
	 * 当有下载项下载完成时会回调
	 */
	IGPDownloadCallbackListener downloadListener = new IGPDownloadCallbackListener() {
		@Override
		public void onGPDownloadFinished(GPDownloadedAppInfo downloadedAppInfo) {
			logger.info("\u4e0b\u8f7d\u5b8c\u6210\u56de\u8c03\uff1a " + downloadedAppInfo.getGameName());
			downloadFinished = true;
			downloadedApps.add(downloadedAppInfo);
			DateUtils.saveObject(DateUtils.DOWNLOAD_FILE,
					DateUtils.DOWNLOAD_KEY, downloadedApps);
			// This is a copy rather than the same list, so a later clear in init3 does not empty
			// cachedApps.
			cachedApps = new ArrayList<GPDownloadedAppInfo>(downloadedApps);
			DateUtils.cacheImage(DateUtils.IMAGE_DIR,
					downloadedAppInfo.getBgurl());
		}
	};
}
