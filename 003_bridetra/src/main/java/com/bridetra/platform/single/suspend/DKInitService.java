/*
 * Keeps the app's process under watch from a sticky foreground service that polls every 800 ms on
 * a Timer thread. Each poll checks whether a home launcher is on top and whether this app's main
 * process is in the foreground. When DKPlatform has no application context, a foreground app with
 * no launcher on top is relaunched and the service stops itself, while an app not in the
 * foreground has its process killed. startWatching creates the ActivityManager, task and timer
 * once, and onDestroy cancels them and leaves the foreground state.
 */
package com.bridetra.platform.single.suspend;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Process;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.ui.DKPayCenterActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DKInitService extends Service {

	private ActivityManager activityManager;
	/**
	 * Poll period in milliseconds for scheduleAtFixedRate; the first check runs at once with delay
	 * 0.
	 */
	private static final int CHECK_INTERVAL_MS = 800;

	private static final String TAG = "DKInitService";
	/**
	 * Set false when a watch task is built and true on stop or destroy; run does not read it.
	 */
	private boolean stopped = false;
	private Timer timer = null;
	private InitWatchTask watchTask;

	@Override
	public void onCreate() {
		super.onCreate();
		startForegroundNotice();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startWatching();
	}

	/**
	 * 启动程序监控服务
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed, calling
		// onStartCommand again, possibly with a null intent.
		startWatching();
		return START_STICKY;
	}

	/**
	 * Runs on every start, but the null checks mean only the first call builds the task and timer,
	 * so repeated starts never add a second poll loop.
	 */
	public void startWatching() {
		startForegroundNotice();
		
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}

		if (watchTask == null) {
			watchTask = new InitWatchTask();
		}
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(watchTask, 0, CHECK_INTERVAL_MS);
		}
	}
	
	/**
	 * 以前台服务运行
	 */
	private void startForegroundNotice(){
		try {
			// Icon 0 and null texts, with a tap opening DKPayCenterActivity; any failure here is
			// only printed and the service goes on without foreground priority.
			Notification notification = new Notification(0, null,
					System.currentTimeMillis());
			notification.setLatestEventInfo(this, null, null, PendingIntent
					.getActivity(this, 0, new Intent(this,
							DKPayCenterActivity.class), 0));
			startForeground(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 检查应用是否处于前台
	 * 
	 * @return
	 */
	private boolean isAppInForeground() {

		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}

		List<RunningAppProcessInfo> services = activityManager
				.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (services == null)
			return false;
		Iterator<RunningAppProcessInfo> iterator = services.iterator();
		while (iterator.hasNext()) {
			RunningAppProcessInfo si = (RunningAppProcessInfo) iterator.next();
			// Only a process named exactly like the package matches, so a secondary process such
			// as "package:name" is ignored.
			if (si.processName.equals(getPackageName())) {
				if (si.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isHomeAppOnTop() {
		try {
			if (activityManager == null) {
				activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			}

			// Only the top task is read; an empty list or a missing top activity throws and ends
			// in false.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(1);
			RunningTaskInfo task = tasks.get(0);
			List<String> homePackageNames = getHomePackages();
			String tempPackageName = task.topActivity.getPackageName();
			if (homePackageNames.contains(tempPackageName)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private List<String> getHomePackages() {
		// Rebuilt on every call, so each poll queries the package manager for all ACTION_MAIN plus
		// CATEGORY_HOME activities.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		// 查询桌面应用
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 重新启动应用
	 */
	private void relaunchApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		// CLEAR_TOP brings an existing launch activity back instead of stacking a new one;
		// stopSelf then leads to onDestroy, which cancels the timer.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		DKInitService.this.stopSelf();
	}

	private void ensureServiceRunning(){
		 // A new start is sent only when SuspendManager reports the service is not running.
		 if (SuspendManager.getInstance().isServiceRunning(this)){
			 return;
		 }
		
		 final Intent intent = new Intent();
		 intent.setClass(this, DKInitService.class);
		 startService(intent);
	}

	/**
	 * 应用程序监控服务
	 * 
	 */
	private class InitWatchTask extends TimerTask {
		public InitWatchTask() {
			stopped = false;
		}

		private void stop() {
			stopped = true;
		}

		/**
		 * Example: launcher not on top, app foreground, context null gives a relaunch; launcher on
		 * top or app in background, with context null and app not foreground, gives a kill; a
		 * non-null context does nothing.
		 */
		@Override
		public void run() {
			boolean isHomeRunning = isHomeAppOnTop();
			boolean isAppForeground = isAppInForeground();
			if (!isHomeRunning && isAppForeground) {
				// 程序重启
				 if (DKPlatform.getInstance().getApplicationContext() == null) {
					 relaunchApp();
				 }				
			} else {
				// 应用不在前台,结束进程
				if (DKPlatform.getInstance().getApplicationContext() == null
						&& !isAppForeground) {
					// Ending the process also ends this service; with START_STICKY the system may
					// recreate it later.
					Process.killProcess(Process.myPid());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
		if (watchTask != null) {
			// A cancelled TimerTask or Timer cannot be scheduled again, so both are nulled to let
			// a later startWatching build fresh ones.
			watchTask.cancel();
			watchTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		stopForeground(true);

		System.gc();
	}

}
