/*
 * Runs a two-step check of game packages against a backend and records progress in one shared
 * static state. init clears both lists and sends the package list held by PlatformApiImpl as a
 * whitelist request (tag 299). The returned entries get MD5s from the download controller, are
 * collected in mPendingList and are sent on as a version-update request (tag 300), whose answer
 * becomes mInstalledList and may start installs of finished downloads. Every step and failure goes
 * through setState, which fires the single StateCallback on end states and every StateListener on
 * the main thread. Install events from the download scheduler, and calls to
 * addNewlyInstalledPackage or removePackage, edit the lists afterwards and report STATE_CHANGED.
 */
package com.bridetra.platform.single.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.DownloadItem;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理游戏包管理检测逻辑
 */
public class GameUpdateManager implements ResponseListener, ErrorCallback {
    /**
     * Set only by init; queryDownloadState and findLocalApkFiles pass it to DownloadItemManager,
     * so they rely on init having run first.
     */
    private Context mContext = null;
    private Logger mLogger = Logger.getLogger(GameUpdateManager.class.getSimpleName());
    /**
     * Created lazily by getInstance; there is one manager for the whole process.
     */
    private static GameUpdateManager sInstance;

    /**
     * 从后台返回的游戏更新的待校验列表。
     */
    public DownloadItem mPendingList = new DownloadItem();
    /** 返回已经安装过的游戏对象*/
    public DownloadItem mInstalledList = new DownloadItem();
    /** 白名单请求参数*/
    public JSONArray mWhiteListArray;

    /**
     * Static and written only through setState; it starts at STATE_IDLE before any request is
     * sent.
     */
    public static int sState = GameUpdateManager.STATE_IDLE;
    /**
     * States are compared only by equality, so their numeric order carries no meaning.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_PREPARING = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_INSTALLING = 4;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_CHANGED = 6;

    /**
     * Holds at most one callback; setCallback replaces any earlier one.
     */
    private StateCallback mCallback = null;

    /**
     * 状态修改监听
     * onStateChanged
     */
    private List<StateListener> mStateListeners = new ArrayList<StateListener>();

    /**
     * The constructor registers the install listener, so the scheduler hook exists as soon as
     * anything first asks for the instance.
     */
    public static GameUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameUpdateManager();
        }

        return sInstance;
    }

    private GameUpdateManager() {
        registerInstallListener();
    }

    public int getInstalledCount() {
        // Returns -1 unless the version check has finished (INSTALLING) or a list edit was stored
        // as CHANGED, so callers can tell "not ready" from an empty list.
        if (sState != STATE_INSTALLING && sState != STATE_CHANGED) return -1;

        return mInstalledList.entries.size();
    }

    public boolean containsInstalledPackage(String packageName) {
        // True only while the state is exactly STATE_INSTALLING; once STATE_CHANGED has been
        // stored it returns false even if the list holds the package.
        if (sState != STATE_INSTALLING) return false;

        for (DownloadItem.Entry info : mInstalledList.entries) {
            // packageName is dereferenced, so it must not be null.
            if (packageName.equals(info.packageName)) return true;
        }

        return false;
    }

    /*
    清空列表并请求白名单接口
     */
    public void init(Context context) {
        mContext = context;
        // onSuccess appends to mPendingList, so clearing here keeps a repeated init from doubling
        // entries.
        mPendingList.entries.clear();
        mInstalledList.entries.clear();

        JSONArray array;
        // A null itemList is replaced by an empty array, so the encoder always receives an array.
        if (PlatformApiImpl.getInstance().itemList == null) {
            array = new JSONArray();
        } else {
            array = PlatformApiImpl.getInstance().itemList;
        }

        mWhiteListArray = array;

        // getInstance() returns this same object when init is called on the singleton.
        getInstance().requestWhiteList(mWhiteListArray, this);
    }


    @Override
    public void start(Context context) {

    }

    @Override
    public void onSuccess(int tag, ResponseData data, int sequenceId) {

        // Tag 299 is the whitelist response; every entry it returns goes into mPendingList for the
        // version check.
        if (tag == 299) {
            /*
            白名单处理
             */
            DownloadItem listData = (DownloadItem) data;

            try {
                //有返回，就统一加到 mPendingList 进行第二步的已安装校验
                if (listData != null) {
                    for (int i = 0; i < listData.entries.size(); i++) {
                        DownloadItem.Entry entry = listData.entries.get(i);

                        // An entry with no matching download record gets a null MD5, and that key
                        // is then left out of the version request.
                        DownloadEntity entity = DownloadController.getDownloadEntity(entry.downloadUrl);
                        if (entity != null) {
                            entry.apkMd5 = entity.getMd5();//从download manager 获取MD5
                        } else {
                            entry.apkMd5 = null;
                        }

                        // Entries are appended without a duplicate check, so entries kept from an
                        // earlier call stay in the list.
                        mPendingList.entries.add(entry);
                    }

                    //把mPendingList 中的数据提交版本更新校验
                    if (mPendingList.entries.size() > 0) {
                        // A non-empty pending list goes on to tag 300; an empty one skips the
                        // check and goes to INSTALLING, which fires the callback.
                        mLogger.debug("tag 299 send to 300");
                        requestVersionUpdate(this);
                    } else {
                        setState(STATE_INSTALLING);
                    }

                } else {
                    // A null response or an exception ends in DOWNLOADING, the same state
                    // onFailure sets for tag 299.
                    setState(STATE_DOWNLOADING);
                }
            } catch (Exception e) {
                setState(STATE_DOWNLOADING);
                e.printStackTrace();
            }

        } else if (tag == 300) {
            /*
            回调的是已安装列表下安装游戏的版本
             */
            DownloadItem listData = (DownloadItem) data;

            try {
                if (listData != null) {
                    // The whole response object replaces the previous installed list rather than
                    // being merged into it.
                    mInstalledList = listData;

                    for (int i = mInstalledList.entries.size() - 1; i >= 0; i--) {
                        DownloadItem.Entry entry = mInstalledList.entries.get(i);

                        Bundle stateBundle = new Bundle();
                        // The first argument is an empty string; a false result means no download
                        // record, and that entry is skipped.
                        boolean ret = DownloadController.getDownloadState("", entry.downloadUrl, stateBundle);

                        if (ret) {
                            int state = stateBundle.getInt("state");

                            // Only a download whose reported state is 5 starts an install.
                            if (state != 1 && state == 5) {
                                //下载项状态为 5 时发起安装
                                DownloadController.installApk(entry.downloadUrl);
                            }
                        }
                    }

                    // INSTALLING is set after the loop whether or not any install was started.
                    setState(STATE_INSTALLING);
                } else {
                    // A null response or an exception ends the flow in FINISHED.
                    setState(STATE_FINISHED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setState(STATE_FINISHED);
            }
        }
    }

    /**
     * @param codeBookCode 299 白名单请求，300 版本更新请求
     */
    public void requestStep(int codeBookCode) {
        // Codes other than 299 and 300 are ignored.
        switch (codeBookCode) {
            case 299:
                JSONArray array;
                if (PlatformApiImpl.getInstance().itemList == null) {
                    array = new JSONArray();
                } else {
                    array = PlatformApiImpl.getInstance().itemList;
                }

                // Unlike init, this does not clear the lists, so a repeated whitelist step adds to
                // the pending entries already present.
                requestWhiteList(array, this);
                break;

            case 300:
                requestVersionUpdate(this);
                break;
        }
    }

    /**
     * 请求白名单
     */
    private void requestWhiteList(JSONArray apkJSONArray, ResponseListener listener) {
        // PREPARING is not an end state, so it notifies listeners but never the callback.
        setState(STATE_PREPARING);

        String param = ParamEncoder.getInstance().encodeWhiteList(apkJSONArray);
        NetworkManager.getRequestSender().sendRequest("http://gamesdk.m.bridetra.com/standalone/gameWhiteList", 299, param, listener);
    }

    private void requestVersionUpdate(ResponseListener listener) {
        // DOWNLOADED marks that the version check is in flight; it does not fire the callback.
        setState(STATE_DOWNLOADED);

        JSONArray validData = new JSONArray();
        try {
            for (DownloadItem.Entry item : mPendingList.entries) {
                JSONObject o = new JSONObject();
                // org.json drops a key whose value is null, so entries without an MD5 are sent
                // without "apkMd5".
                o.put("pkgname", item.packageName);
                o.put("version", item.version);
                o.put("versionint", item.versionCode);
                o.put("apkMd5", item.apkMd5);
                validData.put(o);
            }
        } catch (Exception e) {
            setState(STATE_FINISHED);
            e.printStackTrace();
        }
        String param = ParamEncoder.getInstance().encodeVersionUpdate(validData);
        NetworkManager.getRequestSender().sendRequest("http://gamesdk.m.bridetra.com/standalone/gameVersionUpdate", 300, param, listener);
    }

    @Override
    public void onStatus(DownloadState state, int id) {

    }

    @Override
    public void onProgress(long progress, long total, int id) {

    }

    @Override
    public void onFailure(int tag, int errorCode, int errorType, String msg) {
        // These match the failure branches of onSuccess: whitelist failure gives DOWNLOADING,
        // version failure gives FINISHED.
        if (tag == 299) {
            setState(STATE_DOWNLOADING);
        } else if (tag == 300) {
            setState(STATE_FINISHED);
        }
    }

    public void setCallback(StateCallback callback) {
        mCallback = callback;
    }

    public void clearCallback() {
        mCallback = null;
    }

    public interface StateCallback {
        void onComplete();
    }

    public interface StateListener {
        void onStateChanged();
    }

    public void setState(int state) {
        mLogger.debug("setState state = " + state + " mState = " + sState);
        // STATE_CHANGED is treated as an event: with a callback set it fires onComplete and leaves
        // sState as it was (for example INSTALLING); with no callback it falls through and is
        // stored as sState = 6.
        if (state == STATE_CHANGED && mCallback != null) {
            mCallback.onComplete();

        } else if (state != sState) {
            sState = state;

            // Only FINISHED, INSTALLING and DOWNLOADING count as completion; setting the same
            // state twice does not fire the callback again.
            if (mCallback != null && (sState == STATE_FINISHED || sState == STATE_INSTALLING || sState == STATE_DOWNLOADING)) {
                mCallback.onComplete();
            }
        }

        //回调
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Listeners always run on the main thread, even when setState is called from a
                // network thread, and they run even when the state did not change.
                for (StateListener l : mStateListeners) {
                    l.onStateChanged();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void removePackage(String pkgName) {

        //遍历已安装列表去除
        if (!mInstalledList.entries.isEmpty()) {
            // Only the first matching entry in the installed list is removed, because the loop
            // breaks.
            for (int i = mInstalledList.entries.size() - 1; i >= 0; i--) {
                DownloadItem.Entry info = mInstalledList.entries.get(i);
                if (pkgName.equals(info.packageName)) {
                    mInstalledList.entries.remove(info);
                    break;
                }
            }
        }

        if (!mPendingList.entries.isEmpty()) {

            //遍历去除
            for (int i = mPendingList.entries.size() - 1; i >= 0; i--) {
                // Going backwards lets removal by index keep the indices still to be visited
                // valid, so every matching pending entry is removed.
                DownloadItem.Entry info = mPendingList.entries.get(i);
                if (pkgName.equals(info.packageName)) {
                    mPendingList.entries.remove(i);
                }
            }


        }

        // CHANGED is reported even when no entry matched.
        setState(STATE_CHANGED);
    }


    /**
     * 安装完成后，把软件信息添加到待校验列表中
     *
     * @param pkgName 新安装的包名
     */
    public void addNewlyInstalledPackage(Context context, String pkgName) {
        mLogger.debug("addNewlyInstalledPackage:" + pkgName);
        // Entry is an inner class, so a throwaway DownloadItem is built just to create it.
        DownloadItem.Entry newInfo = (new DownloadItem()).new Entry();
        try {
            PackageManager pm = context.getPackageManager();

            // A package that is not installed throws NameNotFoundException, which the catch below
            // swallows, so nothing is added.
            PackageInfo info = pm.getPackageInfo(pkgName, 0);

            newInfo.packageName = pkgName;
            android.content.pm.ApplicationInfo appInfo;
            appInfo = pm.getApplicationInfo(newInfo.packageName, 0);
            newInfo.appName = pm.getApplicationLabel(appInfo); // 获取app 名称。
            newInfo.versionName = info.versionName; // 获取安装之后 versionName
            // versionCode is stored as a String, as the Entry field expects.
            newInfo.versionCode = String.valueOf(info.versionCode); // 获取安装之后 versionCode 注意一定要转化为 string
            newInfo.operateCode = null; // 置空 operateCode
            GPDownloadItemInput dataInput = DownloadItemManager.getInstance().findByPackage(context, newInfo.packageName);
            if (dataInput != null) {
                newInfo.apkMd5 = dataInput.getApkMd5();
            } else {
                newInfo.apkMd5 = null;
            }

            //遍历一下，删除重复的（主要是已安装列表在程序启动的初始 init（）中）
            for (DownloadItem.Entry ai : mInstalledList.entries) {
                // The break right after remove leaves the for-each loop before its iterator
                // advances again, which avoids a ConcurrentModificationException.
                if (pkgName.equals(ai.packageName)) {
                    mInstalledList.entries.remove(ai);
                    break;
                }
            }

            DownloadItem.Entry existing = null;
            for (DownloadItem.Entry entry : mPendingList.entries) {
                if (pkgName.equals(entry.packageName)) {
                    existing = entry;
                    break;
                }
            }
            // Replacing an existing pending entry notifies nobody; only a new package leads to
            // setState(STATE_CHANGED).
            if (existing != null) {
                //首先删除，再添加
                mPendingList.entries.remove(existing);

                mPendingList.entries.add(newInfo);//再次添加到pendinglist
            } else {
                mPendingList.entries.add(newInfo);
                setState(STATE_CHANGED);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public boolean queryDownloadState(String dir, String packagename, Bundle b) {

        boolean retCode = false;

        // The APK is looked up at <external storage root>/<dir>/<packagename>.apk.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filename = packagename + ".apk";
        File folder = new File(path + File.separator + dir);
        File apkFile = null;

        if (folder != null && folder.isDirectory()) {
            apkFile = new File(folder.getAbsolutePath() + File.separator + filename);

            if (apkFile != null && apkFile.isFile()) {

                GPDownloadItemInput itemInfo = DownloadItemManager.getInstance().findByPackage(mContext, packagename);
                if (itemInfo == null) {
                    return retCode;
                }

                // Integer arithmetic truncates: 50 of 200 bytes gives 25, and 200 of 200 gives
                // 100, which forces state to 1.
                int percent = (int) (apkFile.length() * 100 / itemInfo.getTotalSize());
                int state = itemInfo.getState();
                if (percent == 100) {
                    state = 1;//下载完成
                }
                b.putInt("state", state);
                b.putInt("percent", percent);
                retCode = true;
            }
        }
        return retCode;
    }


    public List findLocalApkFiles() {
        // Uses the same folder layout as queryDownloadState, with the folder name taken from
        // DateUtils.downloadDir.
        String dir = DateUtils.downloadDir;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(path + File.separator + dir);
        final List<GPDownloadItemInput> foundFile = new ArrayList<GPDownloadItemInput>();
        foundFile.clear();

        if (folder != null && folder.isDirectory()) {
            // The array listFiles returns is discarded; the filter is used only to fill foundFile
            // as a side effect.
            folder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String filePath = dir.getAbsolutePath() + File.separator + name;
                    File apkFile = new File(filePath);
                    // The package name is the file name with every ".apk" occurrence removed.
                    String pkgName = name.replace(".apk", "");

                    long len = 0;
                    GPDownloadItemInput itemInput = null;
                    itemInput = DownloadItemManager.getInstance().findByPackage(mContext, pkgName);
                    if (itemInput != null) {
                        // With no download record, len stays 0, so no non-empty file can match.
                        len = itemInput.getFileSize();
                    }

                    // A file counts as complete only when its length equals the recorded size; it
                    // is then checked as a valid APK.
                    if (apkFile != null && apkFile.isFile() && apkFile.length() == len) {
                        //校验是否是合格apk
                        if (ApkVerifier.isValidApk(filePath, mContext)) {
                            foundFile.add(itemInput);
                            return true;
                        } else {
                            return false;
                        }

                    } else {
                        return false;
                    }
                }
            });
        }

        // Returns a raw List of GPDownloadItemInput, which is empty when the folder does not
        // exist.
        return foundFile;
    }

    /**
     * The same listener can be added twice and is then notified twice per setState.
     */
    public void addStateListener(StateListener listener) {
        mStateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        mStateListeners.remove(listener);
    }



/**
 * Each installed download task removes its package from both lists through removePackage, which
 * then reports STATE_CHANGED.
 */
private void registerInstallListener() {
    DownloadController.setSchedulerListener(new Aria.DownloadSchedulerListener() {
        @Override
        public void onTaskInstalled(DownloadTask task) {

            String packageName = task.getDownloadEntity().getPackageName();

            //安装完成后从列表中移除
            removePackage(packageName);
        }
    });}
}
