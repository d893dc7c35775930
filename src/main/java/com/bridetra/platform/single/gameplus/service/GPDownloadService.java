/*
 * Android service that keeps one DownloadTask2 per task key and drives the tasks from Binder calls
 * and network changes. Every client that binds gets one stub, and its calls are posted to a
 * main-thread handler, so the service's own reads and writes of the task map happen on the same
 * thread as the connectivity receiver. downloadAll creates or reuses a task for each item, adds
 * the listener, and starts the task when Wi-Fi is up, or when mobile data is up and the task
 * allows mobile use. On destroy, each task is stopped and released and the receiver is
 * unregistered.
 */
package com.bridetra.platform.single.gameplus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.DownloadTask2;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class GPDownloadService extends Service {

    public static final String SERVICE_ACTION = "com.baidu.platform.gameplus.service";

    // <key, downloadTask>
    private TreeMap<String, DownloadTask2> downloadTasks = new TreeMap<String, DownloadTask2>();
    private Logger logger = Logger.getLogger(GPDownloadService.class.getSimpleName());
    /**
     * Built with no Looper argument while the service is created on the main thread, so posted
     * runnables run there instead of on the Binder threads that deliver client calls.
     */
    Handler mainHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        logger.info("there is a client bind to downloadService!");
        // Every client gets the same stub instance.
        return binder;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        logger.info("there is a client unbind from downloadService!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("downloadService onCreate()!");
        registerNetworkReceiver();
        GamePlusAPI.getInstance().initServiceContext(this);
    }

    @Override
    public void onDestroy() {
        // Each task is stopped before it is released, then the map is cleared.
        for (String key : downloadTasks.keySet()) {
            downloadTasks.get(key).stop();
            downloadTasks.get(key).release();
        }
        downloadTasks.clear();
        unregisterNetworkReceiver();
        super.onDestroy();
        logger.info("downloadService onDestroyed()!");
    }

    private void pauseDownload(GPDownloadItemInput downloadItemInput, AidlListener listener) {
        // A key with no task is ignored, so pausing an unknown item does nothing.
        if (downloadTasks.containsKey(downloadItemInput.getTaskKey())) {
            downloadTasks.get(downloadItemInput.getTaskKey()).pause(listener);
            logger.debug("pause in queue:" + downloadItemInput.getName());
        }
    }

    private void startDownload(GPDownloadItemInput downloadItemInput, AidlListener listener) {
        boolean flag;
        // A second request for the same key reuses the existing task and only adds the listener,
        // so no duplicate task is created.
        if (downloadTasks.containsKey(downloadItemInput.getTaskKey())) {
            flag = downloadTasks.get(downloadItemInput.getTaskKey()).addListener(listener);
            logger.info("exist in queue:" + downloadItemInput.getName());
        } else {
            logger.info("add to queue:" + downloadItemInput.getName());
            DownloadTask2 downloadTask = new DownloadTask2(
                downloadTasks, downloadItemInput, getApplicationContext());
            flag = downloadTask.addListener(listener);
            downloadTasks.put(downloadItemInput.getTaskKey(), downloadTask);
        }

        // No start is tried when addListener returns false. Otherwise a Wi-Fi connection starts
        // the task. With Wi-Fi off, a connected mobile network starts it only if isMobileAllowed
        // is true. Any other case, for example Wi-Fi off and mobile off, leaves the task in the
        // map without starting it.
        if (flag) {
            if (NetworkUtil.isWifiConnected(this)) {
                downloadTasks.get(downloadItemInput.getTaskKey()).start();
            } else {
                if (isNetworkConnected(this)) {
                    if (downloadTasks.get(downloadItemInput.getTaskKey()).isMobileAllowed()) {
                        downloadTasks.get(downloadItemInput.getTaskKey()).start();
                    }

                }
            }
        }
    }

    private void startDownloads(List<GPDownloadItemInput> downloadItemInputList,
            AidlListener listener) {
        // Each item is handled on its own with the same listener; repeated keys in the list reuse
        // one task.
        for (GPDownloadItemInput downloadItemInput : downloadItemInputList) {
            startDownload(downloadItemInput, listener);
        }

    }

    /**
     * Registered for connectivity broadcasts; it only stops tasks and never starts any.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Here isNetworkConnected holds the Wi-Fi state and isNetworkAvailable holds the
            // mobile-data state.
            boolean isNetworkConnected = NetworkUtil.isWifiConnected(context);
            boolean isNetworkAvailable = isNetworkConnected(context);
            if (!isNetworkConnected && !isNetworkAvailable) {
                logger.info("Network disconnected;Number of listeners:"
                    + downloadTasks.size());
            } else {
                logger.info("Network connected;Number of listeners:"
                    + downloadTasks.size());
            }
            // 检查队列中的每个任务
            Iterator<String> iterator = downloadTasks.keySet().iterator();
            // Every task in key order is checked and stopped when its network use is not allowed.
            while (iterator.hasNext()) {
                DownloadTask2 task = downloadTasks.get(iterator.next());
                // Example: Wi-Fi off, mobile on and a task not allowed on mobile give true &&
                // !(true && false), so the task is stopped; with Wi-Fi on, nothing is stopped.
                if (!isNetworkConnected
                        && !(isNetworkAvailable && task.isMobileAllowed())) {
                    task.stop();
                }
            }
        }

    }

    private NetworkChangeReceiver networkReceiver;

    public void registerNetworkReceiver() {
        // Dropping any previous receiver first keeps a repeat call from registering twice.
        if (networkReceiver != null) {
            unregisterNetworkReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // This is the string value of ConnectivityManager.CONNECTIVITY_ACTION, which is broadcast
        // when connectivity changes.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    public void unregisterNetworkReceiver() {
        // The null check turns a second call, or a call before registering, into a no-op instead
        // of an exception from unregisterReceiver.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;
    }

    /**
     * Checks only the mobile network type: true when a TYPE_MOBILE NetworkInfo exists and is
     * connected, and false when the manager or the info is missing.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                return true;
            }
        }
        return false;
    }

    private final DownloadInterface.DownloadInterfaceStub binder = new DownloadInterface.DownloadInterfaceStub() {

                                                                     @Override
                                                                     public void downloadAll(
                                                                             final List<GPDownloadItemInput> gpDownloadItemInput,
                                                                             final AidlListener downloadListener) {
                                                                         // Posting hands the client's list and listener to
                                                                         // the main thread, so the Binder call returns before
                                                                         // any task is created or started.
                                                                         mainHandler
                                                                                 .post(new Runnable() {

                                                                                     @Override
                                                                                     public void run() {
                                                                                         startDownloads(
                                                                                             gpDownloadItemInput,
                                                                                             downloadListener);
                                                                                     }
                                                                                 });

                                                                     }

                                                                     @Override
                                                                     public void download(
                                                                             final GPDownloadItemInput gpDownloadItemInput,
                                                                             final AidlListener downloadListener) {
                                                                         // Posted the same way as downloadAll, handing the
                                                                         // item and listener to pauseDownload.
                                                                         mainHandler
                                                                                 .post(new Runnable() {

                                                                                     @Override
                                                                                     public void run() {
                                                                                         pauseDownload(
                                                                                             gpDownloadItemInput,
                                                                                             downloadListener);
                                                                                     }
                                                                                 });

                                                                     }
                                                                 };
}
