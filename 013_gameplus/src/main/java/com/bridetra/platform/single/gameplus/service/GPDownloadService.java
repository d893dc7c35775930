/*
 * Android service that keeps one DownloadTask per background URL and starts or cancels these tasks
 * as connectivity changes. Clients reach it through the IGamePlusService binder. Each addTasks
 * call is posted onto the service's Handler, so that map updates happen on the handler's thread
 * instead of binder threads. The NetworkReceiver applies one policy to every task: wifi starts any
 * task, mobile data only starts tasks that report completed, and no network cancels everything.
 * onDestroy cancels every task, drops its listeners and empties the map before unregistering the
 * receiver.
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

import com.bridetra.platform.single.gameplus.download.DownloadTask;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class GPDownloadService extends Service {
	private Logger logger = Logger.getLogger(GPDownloadService.class.getSimpleName());
	/**
	 * Keyed by GPDownloadItemInput.getBgUrl(). The map itself is handed to each DownloadTask it
	 * creates.
	 */
	private TreeMap<String, DownloadTask> downloads;
	Handler handler;
	private NetworkReceiver networkReceiver;
	public static final String SERVICE_ACTION = "com.baidu.platform.gameplus.service";

	public GPDownloadService() {
		downloads = new TreeMap<String, DownloadTask>();
		// A Handler created without a Looper binds to the thread that constructs the service.
		handler = new Handler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.log("there is a client bind to downloadService!");
		return binder;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		logger.log("there is a client unbind from downloadService!");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.log("downloadService onCreate()!");
		registerNetworkReceiver();
	}

	@Override
	public void onDestroy() {
		Iterator<String> iterator = downloads.keySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			// Each task is cancelled and stripped of listeners before the map is cleared, so no
			// callbacks are left pointing at clients of a destroyed service.
			downloads.get(key).cancel();
			downloads.get(key).clearListeners();
		}
		downloads.clear();
		unregisterNetworkReceiver();
		super.onDestroy();
		logger.log("downloadService onDestroyed()!");
	}

	private final IGamePlusService.Stub binder = new IGamePlusService.Stub() {

		@Override
		public void addTasks(final List<GPDownloadItemInput> list, final AidlListener listener) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The binder thread only posts this Runnable and returns. The remote caller's
					// reply therefore comes back before the tasks are queued.
					GPDownloadService.this.addTasks(list, listener);
				}
			});
		}
	};

	/**
	 * 添加downloadTask
	 * 
	 * @param gpInput
	 * @param listener
	 */
	private void addTask(GPDownloadItemInput gpInput, AidlListener listener) {
		// A second request for an already queued URL adds its listener to the existing task
		// instead of creating another task. The log lines show the icon URL, while the key is the
		// background URL.
		if (downloads.containsKey(gpInput.getBgUrl())) {
			downloads.get(gpInput.getBgUrl()).addListener(listener);
			logger.log("exist in queue:" + gpInput.getIconUrl());
		} else {
			logger.log("add to queue:" + gpInput.getIconUrl());
			DownloadTask gpDownloadTask = new DownloadTask(downloads, gpInput, getApplicationContext());
			gpDownloadTask.addListener(listener);
			downloads.put(gpInput.getBgUrl(), gpDownloadTask);
		}
		// The same start policy as NetworkReceiver. For example, with wifi off and mobile on, a
		// new task that is not completed is queued but not started; it starts when a later
		// connectivity broadcast reports wifi.
		if (isWifiConnected() || (isMobileConnected() && downloads.get(gpInput.getBgUrl()).isCompleted())) {
			downloads.get(gpInput.getBgUrl()).start();
		}
	}

	private void addTasks(List<GPDownloadItemInput> list, AidlListener listener) {
		for (GPDownloadItemInput gpDownloadItemInput : list)
			addTask(gpDownloadItemInput, listener);
	}

	public void registerNetworkReceiver() {
		// Unregisters any earlier receiver first, so a repeated call does not leave two receivers
		// registered.
		if (networkReceiver != null)
			unregisterNetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver();
		registerReceiver(networkReceiver, filter);
	}

	public void unregisterNetworkReceiver() {
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		networkReceiver = null;
	}

	/**
	 * Wifi网络是否开启
	 * 
	 * @return
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected() ? true : false;
	}

	/**
	 * 3G网络是否开启
	 * 
	 * @return
	 */
	public boolean isMobileConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The null check makes devices that report no mobile network return false.
		return mobNetworkInfo != null && mobNetworkInfo.isConnected() ? true : false;
	}

	/**
	 * 网络连接状态变化相应广播
	 */
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean isWifiConnected = isWifiConnected();
			boolean is3GConnected = isMobileConnected();
			if (!isWifiConnected && !is3GConnected) {
				logger.log("Network disconnected" + ";Number of listeners:" + downloads.size());
			} else {
				logger.log("Network connected" + ";Number of listeners:" + downloads.size());
			}

			// Applies the policy to every queued task on each connectivity broadcast, including
			// tasks already running.
			Iterator iterator = downloads.keySet().iterator();
			while (iterator.hasNext()) {
				DownloadTask downloadTask = downloads.get(iterator.next());
				if (isWifiConnected) {
					downloadTask.start();
				} else if (is3GConnected) {
					if (downloadTask.isCompleted()) {
						downloadTask.start();
					} else {
						downloadTask.cancel();
					}
				} else {// 两者皆无取消
					downloadTask.cancel();
				}
			}
		}
	}

}
