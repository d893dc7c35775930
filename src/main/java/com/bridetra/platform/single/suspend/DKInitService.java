/*
 * Watches, every 800 ms on a Timer thread, whether the app is in front and whether AppConfig still
 * holds its init data. If the app is in front, the launcher is not, and the init data is null, it
 * starts the app's launch activity and stops itself. If the init data is null and the app is not
 * in front, it kills its own process. startChecking creates the task and timer only once, and
 * onDestroy cancels both.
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

import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.ui.DKContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 初始化状态监控服务
 * 定时检测应用前台状态，初始化数据缺失时重启应用或结束进程
 */
public class DKInitService extends Service {
	private static final String TAG = "DKInitService";

	// 服务运行状态标识
	private boolean stopped = false;

	/**
	 * Reused across start requests until onDestroy cancels it and sets it to null.
	 */
	private InitTimerTask checkTask;

	/**
	 * Acts as the "already scheduled" marker, so a second start request does not schedule a second
	 * task.
	 */
	private Timer timer = null;
	private ActivityManager activityManager;
	// 状态检测间隔：800ms
	private static final int CHECK_INTERVAL_MS = 800;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startChecking();
	}

	//Service被系统杀死后可以按照之前的状态重新启动
	public int onStartCommand(Intent intent, int flags, int startId) {
		startChecking();
		return START_STICKY;
	}

	/**
	 * 启动状态监控
	 * 以800ms为周期检测应用前台状态
	 */
	public void startChecking() {
		// Runs on every start request, but only the first call after creation or destruction
		// schedules anything, because both checks below find existing objects later.
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		// 创建状态检测定时任务
		if (checkTask == null) {
			checkTask = new InitTimerTask();
		}
		if (timer == null) {
			timer = new Timer();
			// 启动800ms周期检测
			timer.scheduleAtFixedRate(checkTask, 0, CHECK_INTERVAL_MS);
		}
	}

	/**
	 * 启动前台服务通知
	 * 确保服务不被系统回收
	 */
	private void startForegroundNotice() {
		try {
			Notification notification = new Notification(0, null, System.currentTimeMillis());
			Intent notificationIntent = new Intent(this, DKContainerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.contentIntent = pendingIntent;
			startForeground(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断应用程序是否在前台运行
	 *
	 * @return true表示应用在前台
	 */
	private boolean isAppInForeground() {
		// Uses this service's own package name, so it reports whether the app's main process is at
		// exactly IMPORTANCE_FOREGROUND; a null process list gives false.
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断启动器是否在前台显示
	 *
	 * @return true表示启动器在前台
	 */
	private boolean isLauncherForeground() {
		// Any failure, such as an empty task list at get(0), is swallowed silently and treated as
		// "launcher not in front".
		boolean bLanch;
		try {
			if (activityManager == null) {
				activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			}
			// 获取最近一个运行的任务
			List<RunningTaskInfo> info = activityManager.getRunningTasks(1);
			// 获取栈顶Activity的包名
			String topActivity_packageName = info.get(0).topActivity
					.getPackageName();

			List<String> home_packname = getHomePackageNames();
			if (home_packname.contains(topActivity_packageName)) {
				//用户正在桌面
				bLanch = true;
			} else {
				//超出游戏界面
				bLanch = false;
			}
		} catch (Exception e) {
			//超出游戏界面
			bLanch = false;
		}
		return bLanch;
	}

	/**
	 * 获取设备上所有Launcher应用的包名
	 *
	 * @return Launcher包名列表
	 */
	private List<String> getHomePackageNames() {
		// MATCH_DEFAULT_ONLY keeps only home activities that also accept CATEGORY_DEFAULT, and the
		// list is rebuilt on every call.
		List<String> names = new ArrayList<String>();
		PackageManager pm = getPackageManager();
		// 查找所有能处理HOME Intent的应用
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 重新启动应用并停止本服务
	 * 应用在前台但初始化数据缺失时调用
	 */
	private void relaunchApp() {
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the launch
		// activity. stopSelf then leads to onDestroy, which cancels the timer and ends further
		// checks.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		stopSelf();
	}

	/**
	 * 确保服务正在运行
	 * 如果服务未在运行则重新启动
	 */
	private void ensureServiceRunning() {
		// Delegates the running check to SuspendManager; if it reports not running, this class is
		// started with an explicit Intent.
		if (SuspendManager.getInstance().isServiceRunning(this)) {
			// 服务已在运行
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, DKInitService.class);
		startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the task and timer are cancelled, and reset to false whenever a new
		// InitTimerTask is constructed.
		stopped = true;
		if (null != checkTask) {
			checkTask.cancel();
			checkTask = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		stopForeground(true);
		System.gc();
	}

	/**
	 * 状态检测定时任务
	 * 每800ms执行一次，依据AppConfig.getInstance().getInitData()判断初始化数据是否存在
	 */
	private class InitTimerTask extends TimerTask {
		/**
		 * Resets the outer stopped flag each time a task is created.
		 */
		public InitTimerTask() {
			stopped = false;
		}

		/**
		 * 标记服务停止
		 */
		private void setStopped() {
			stopped = true;
		}

		@Override
		public void run() {
			// Example: the app is in front, the top task is not a launcher, and the init data is
			// null, so the app is relaunched. If the init data is present, this branch does
			// nothing.
			if (!isLauncherForeground() && isAppInForeground()) {
				// 应用在前台且启动器不在前台时，检查初始化数据
				if (AppConfig.getInstance().getInitData() == null) {
					// 初始化数据缺失，重新启动应用
					relaunchApp();
				}
			} else {
				// The init data is read again here. When it is present, ticks with the launcher in
				// front or the app in the background change nothing.
				boolean sdkStatus = AppConfig.getInstance().getInitData() == null;
				if (sdkStatus) {
					// Foreground state is queried a second time, so the process is killed only if
					// the app is still not in front; with the launcher on top but the app process
					// still foreground, nothing happens.
					boolean appStatus = isAppInForeground();
					if (!appStatus) {
						// 初始化数据缺失且应用不在前台，杀死进程
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			}
		}

	}

}
