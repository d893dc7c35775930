/*
 * Drives the SDK's in-game promotion UI: a floating window, a notice view and banner dialogs built
 * from cross-recommend data and from locally downloaded game packages. A handler message with what
 * 0 calls initGame. initGame waits for recommend data by asking LocationFileLoader again, up to
 * eight times, and then initAds shows the float window, resets a view flag, builds the start-up UI
 * and reports stored counters on a background task. onPause rebuilds the banner dialog later in
 * the session. Downloads finished through GamePlusAPI after initPlus are added to a static list
 * and saved, and hasLocalApk reads that file back into cachedDownloads, which both banner paths
 * use.
 */
package com.bridetra.platform.single.launch2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.suspend.FloatHelper;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.LocationFileLoader;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.BannerCallback;
import com.bridetra.platform.single.view.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PauseManager {

    private Logger log = Logger.forTag(PauseManager.class.getSimpleName());

    /**
     * Static, and replaced by getInstance only when both the activity and the callback are
     * non-null, so a call with nulls keeps the previous values.
     */
    private static IDKSDKCallBack callback = null;

    private static Activity activity;

    private static PauseManager instance = null;

    /**
     * Filled lazily from the download file by hasLocalApk's background task and read by both
     * banner builders. It is null until that task has completed.
     */
    private static List<GPDownloadedAppInfo> cachedDownloads;

    /**
     * Collects every finished download reported in this process and is saved in full after each
     * addition.
     */
    public static List<GPDownloadedAppInfo> downloadedApps = new ArrayList<GPDownloadedAppInfo>();

    private static boolean verbose;

    /**
     * Set only by the download listener, so it stays false until a download finishes in this
     * process. Because of that, the banner paths that depend on downloaded packages are skipped
     * after a restart until a new download completes.
     */
    private boolean hasDownloads;

    public FloatView floatView;

    private PauseManager() {

    }

    /**
     * The static fields are shared by every caller. The instance itself is created only once, and
     * later calls only refresh activity, callback and verbose.
     */
    public static synchronized PauseManager getInstance(Activity activity,
            IDKSDKCallBack callback, boolean VERBOSE) {
        if (activity != null && callback != null) {
            PauseManager.activity = activity;
            PauseManager.callback = callback;
            PauseManager.verbose = VERBOSE;
        }
        if (instance == null) {
            instance = new PauseManager();
        }
        return instance;
    }

    /**
     * Counts how many times initGame has asked LocationFileLoader to load while no recommend data
     * was available.
     */
    private int checkCount = 0;

    /**
     * new Handler() binds to the Looper of the thread that constructs the PauseManager, so the
     * first getInstance call must come from a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initGame();
            }
        }

    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * Callers post what 0 to the handler to retry this. Once data is present, the ads are set up
     * and the loader is released.
     */
    public void initGame() {
        log.debug("gameInit");
        DKCrossRecommendData dkCrossRecommendData = PlatformApiImpl
                .getInstance().getGameInfo();
        if (dkCrossRecommendData != null) {
            initAds(dkCrossRecommendData, verbose);
            LocationFileLoader.getInstance().release();
        } else {
            log.debug("gameInit getLocationFileData checkCount = "
                    + checkCount);
            // At most eight loads are requested: calls with checkCount 0 through 7 load and
            // increment it, and the ninth call without data only releases the loader. checkCount
            // is never reset.
            if (checkCount < 8) {
                LocationFileLoader.getInstance().load(activity, callback,
                        verbose);
                checkCount++;
            } else {
                LocationFileLoader.getInstance().release();
            }
        }
    }

    // 游戏初始化时调用的一系列操作
    private void initAds(DKCrossRecommendData dkCrossRecommendData,
            boolean isDebug) {
        log.debug("showAdsInit");

        // The float window is shown if lottery is enabled, if the common games list is non-empty,
        // or if the suspend show type is 2 with a non-empty third-page URL. Any one of these is
        // enough.
        if (PlatformApiImpl.getInstance().isLotteryEnabled()
                || (dkCrossRecommendData.getCommonGamesList() != null
                && dkCrossRecommendData.getCommonGamesList().size() > 0)
                || (dkCrossRecommendData
                .getSuspendShowType() == 2
                && dkCrossRecommendData.getSuThreePageUrl() != null
                && !dkCrossRecommendData.getSuThreePageUrl().equals(""))) {
            // 初始化浮框
            log.debug("showAdsInit show suspension");
            FloatHelper.getInstance().show(activity,
                    dkCrossRecommendData);

        }
        // 不管是否有悬浮窗 都重置 isView 标记
        SharedPreferences config = activity.getSharedPreferences(
                "isShow", Context.MODE_PRIVATE);
        // commit writes synchronously, so the isView flag is false before showInitUi runs, whether
        // or not a float window was shown.
        Editor edit = config.edit();
        edit.putBoolean("isView", false);
        edit.commit();

        showInitUi(activity, dkCrossRecommendData, callback,
                isDebug);

        // Counter reporting reads and clears a file, so it runs off the UI thread. Its result is
        // unused.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                reportCounters();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute();

    }

    /**
     * Replays stored download and install counts as individual statistics events, then deletes the
     * counter file so the same counts are not sent again.
     */
    @SuppressWarnings("unchecked")
    private void reportCounters() {
        Map<String, Integer> counters = (HashMap<String, Integer>) DateUtils
                .loadObject(DateUtils.COUNTER_FILE,
                        DateUtils.COUNTER_KEY);
        if (counters != null) {
            Integer download = counters.get("download_num");
            if (download != null) {
                // The post-decrement loop records once per unit. For example, a stored count of 3
                // sends three download_num events, and 0 or a negative count sends none.
                while (download-- > 0) {
                    StatisticsManager.getInstance().record("download_num", "",
                            "", 1);
                }
            }
            Integer install = counters.get("install_num");
            if (install != null) {
                while (install-- > 0) {
                    StatisticsManager.getInstance().record("install_num", "",
                            "", 1);
                }
            }

            // The file is cleared only when it loaded successfully. A missing file leaves nothing
            // to clear.
            DateUtils.clearObject(DateUtils.COUNTER_FILE,
                    DateUtils.COUNTER_KEY);
        }
    }

    /**
     * 初始化，游戏启动时展示的逻辑
     *
     * @param activity 当前activity
     */
    private void showInitUi(Activity activity,
            DKCrossRecommendData dkCrossRecommendData,
            IDKSDKCallBack callback, boolean isDebug) {
        // Only one start-up view is built, in priority order: a notice FloatView when the notice
        // content is non-empty; otherwise a banner dialog from the server banners when there are
        // any and the network is up; otherwise a banner dialog from downloaded apps whose first
        // package is not installed. FloatHelper.update and the callback run in every case.
        boolean hasGpApk = hasLocalApk();
        // getSuspensionGame() and getCommonGamesList() style lookups are used without null checks,
        // so the recommend data must carry a suspension game for the second branch to be reached.
        if (dkCrossRecommendData.getNoticeGameData() != null
                && !dkCrossRecommendData.getNoticeGameData().getGameContent()
                .equals("")) {
            floatView = new FloatView(activity,
                    dkCrossRecommendData.getNoticeGameData(), isDebug);
        } else if (dkCrossRecommendData.getSuspensionGame().getBannerItems() != null
                && dkCrossRecommendData.getSuspensionGame().getBannerItems()
                .size() > 0
                && NetworkUtil2.isNetworkAvailable()) {
            ExitDialogHelper.sharedDialog = new BannerCallback(activity,
                    buildItemList(activity, dkCrossRecommendData,
                            cachedDownloads, hasGpApk),
                    isDebug);
        } else if (hasDownloads
                && hasGpApk
                && !DateUtils.isPackageInstalled(activity,
                cachedDownloads.get(0).getPackageName(),
                cachedDownloads.get(0).getVersionInt())) {
            // In this branch the network check is nested, so no dialog is created offline, but the
            // other branches are still not tried.
            if (NetworkUtil2.isNetworkAvailable()) {
                ExitDialogHelper.sharedDialog = new BannerCallback(activity,
                        buildItemsFromApps(cachedDownloads), isDebug);
            }
        }
        // The true flag marks this as the start-up update. onPause passes false.
        FloatHelper.getInstance().update(activity,
                dkCrossRecommendData, true, isDebug);

        if (callback != null) {
            callback.onResponse("Init : success!!!");
        }

    }

    /**
     * Rebuilds the shared exit banner dialog for a pause. There is no notice view here, and
     * FloatHelper.update runs only when neither banner case applies, unlike showInitUi where it
     * always runs.
     */
    public void onPause(Activity activity,
            DKCrossRecommendData dkCrossRecommendData,
            IDKSDKCallBack callback, boolean isDebug) {
        boolean hasGpApk = hasLocalApk();
        List<BannerItem> bannerItems = dkCrossRecommendData.getSuspensionGame()
                .getBannerItems();
        // hasLocalApk is computed first, but its value comes from whatever cachedDownloads held at
        // call time, because its file load finishes later on a background thread.
        if (bannerItems != null && bannerItems.size() > 0
                && NetworkUtil2.isNetworkAvailable()) {
            ExitDialogHelper.sharedDialog = new BannerCallback(activity,
                    buildItemList(activity, dkCrossRecommendData,
                            cachedDownloads, hasGpApk), isDebug);
        } else if (hasDownloads
                && hasGpApk
                && !DateUtils.isPackageInstalled(activity,
                cachedDownloads.get(0).getPackageName(),
                cachedDownloads.get(0).getVersionInt())
                && NetworkUtil2.isNetworkAvailable()) {
            ExitDialogHelper.sharedDialog = new BannerCallback(activity,
                    buildItemsFromApps(cachedDownloads), isDebug);
        } else {
            FloatHelper.getInstance().update(activity,
                    dkCrossRecommendData, false, isDebug);
        }

        if (callback != null) {
            callback.onResponse("Pause : success!!!");
        }

    }

    /**
     * Merges downloaded packages into the server banner list. For each downloaded app that is not
     * installed while downloads and an APK are present, the app's own item (when it has a
     * background URL) is added, followed by every server banner with a different game id. In any
     * other case the list is replaced by a copy of the server banners.
     */
    private List<BannerItem> buildItemList(Context context,
            DKCrossRecommendData dkCrossRecommendData,
            List<GPDownloadedAppInfo> cachedDownloads, boolean hasGpApk) {
        List<BannerItem> infoItems = new ArrayList<BannerItem>();
        if (cachedDownloads != null && cachedDownloads.size() > 0) {
            for (int i = 0; i < cachedDownloads.size(); i++) {
                GPDownloadedAppInfo downloadedAppInfo = cachedDownloads
                        .get(i);
                // The list is replaced, not appended, in this branch, so an entry that takes it
                // discards whatever earlier entries added.
                if (!hasDownloads
                        || !hasGpApk
                        || DateUtils.isPackageInstalled(context,
                                downloadedAppInfo.getPackageName(),
                                downloadedAppInfo.getVersionInt())) {
                    infoItems = new ArrayList<BannerItem>(dkCrossRecommendData
                            .getSuspensionGame().getBannerItems());

                } else {
                    BannerItem bannerItem = toItem(downloadedAppInfo);
                    if (!bannerItem.getBgurl().equals("")) {
                        infoItems.add(bannerItem);
                    }
                    // Server banners for the same game id as the downloaded app are skipped, so
                    // that game appears once, as the download item placed before them.
                    for (int j = 0; j < dkCrossRecommendData
                            .getSuspensionGame().getBannerItems().size(); j++) {
                        BannerItem item = dkCrossRecommendData
                                .getSuspensionGame().getBannerItems()
                                .get(j);
                        if (!downloadedAppInfo.getGameId().equals(
                                item.getGameId())) {
                            infoItems.add(item);
                        }
                    }

                }
            }
        } else {
            // With no cached downloads, the server banner list is returned directly.
            infoItems = dkCrossRecommendData.getSuspensionGame()
                    .getBannerItems();
        }

        return infoItems;
    }

    /**
     * Only apps with a non-empty background URL become items, so the result can be empty even when
     * apps is not.
     */
    private List<BannerItem> buildItemsFromApps(
            List<GPDownloadedAppInfo> apps) {
        List<BannerItem> infoItems = new ArrayList<BannerItem>();
        for (int i = 0; i < apps.size(); i++) {
            GPDownloadedAppInfo downloadedAppInfo = apps.get(i);
            if (!downloadedAppInfo.getBgurl().equals("")) {
                infoItems.add(toItem(downloadedAppInfo));
            }
        }
        return infoItems;
    }

    /**
     * Download items get an empty description and type -1, and the numeric size is turned into a
     * string.
     */
    private BannerItem toItem(GPDownloadedAppInfo downloadedAppInfo) {
        BannerItem item = new BannerItem();
        item.setBgurl(downloadedAppInfo.getBgurl());
        item.setDownloadUrl(downloadedAppInfo.getDownloadUrl());
        item.setGameName(downloadedAppInfo.getGameName());
        item.setGameId(downloadedAppInfo.getGameId());
        item.setSaveName(downloadedAppInfo.getSaveName());
        item.setSize(String.valueOf(downloadedAppInfo.getSize()));
        item.setPromotion(downloadedAppInfo.getPromotion());
        item.setPackageName(downloadedAppInfo.getPackageName());
        item.setDescription("");
        item.setType(-1);
        return item;
    }

    /**
     * 检测是否包含 GP下载的安装文件
     */
    private boolean hasLocalApk() {
        // Starts a background load of the download file when nothing is cached yet, but the check
        // below runs at once on the current value. The first call in a process therefore usually
        // sees null and returns false, and later calls see the loaded list.
        new AsyncTask<Void, Void, List<GPDownloadedAppInfo>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected List<GPDownloadedAppInfo> doInBackground(
                    Void... params) {
                if (cachedDownloads == null) {
                    cachedDownloads = (List<GPDownloadedAppInfo>) DateUtils
                            .loadObject(DateUtils.DOWNLOAD_FILE,
                                    DateUtils.DOWNLOAD_KEY);
                }
                return cachedDownloads;
            }

            @Override
            protected void onPostExecute(List<GPDownloadedAppInfo> result) {
                cachedDownloads = result;
            }
        }.execute();

        // Only the first cached download is checked: the result is true when it has a local path
        // and GamePlusAPI reports that the APK file exists there.
        if (cachedDownloads != null) {
            if (cachedDownloads.size() > 0
                    && cachedDownloads.get(0).getLocalPath() != null
                    && GamePlusAPI.getInstance().checkApkFileExsit(
                            cachedDownloads.get(0).getLocalPath())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // 游戏plus API初始化 以及下载完成回调
    IGPDownloadCallbackListener downloadListener = new IGPDownloadCallbackListener() {

        // Called by GamePlusAPI for each finished download after initPlus registers it. The
        // background image is cached so banners can show it offline.
        @Override
        public void onGPDownloadFinished(GPDownloadedAppInfo info) {
            log.debug("下载完成回调： " + info.getGameName());
            hasDownloads = true;
            downloadedApps.add(info);
            // The whole list is saved each time, so the file always holds every download finished
            // since the last initPlus.
            DateUtils.saveObject(DateUtils.DOWNLOAD_FILE,
                    DateUtils.DOWNLOAD_KEY, downloadedApps);
            DateUtils.cacheImage(DateUtils.IMAGE_DIR, info.getBgurl());
        }
    };

    /**
     * Must run before downloads are reported, because this is where the listener is registered. It
     * is separate from getInstance and takes an Application context.
     */
    public void initPlus(Application application) {
        log.debug("初始化游戏Plus");
        if (downloadedApps != null && downloadedApps.size() > 0) {
            // The list is emptied before registering, so downloads reported again after a new init
            // are not stored twice.
            downloadedApps.clear();
        }
        GamePlusAPI.getInstance().init(application, "BMG_OFFLINE",
                DKSingleSDKSettings.SDK_APPID);
        GamePlusAPI.getInstance().IGetDownloadList(downloadListener);

    }

}
