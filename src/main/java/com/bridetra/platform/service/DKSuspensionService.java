/*
 * Runs a foreground service that shows or hides the floating window depending on whether this app
 * is on screen. Every start goes through ensureRunning, which posts the foreground notice, gets
 * the activity manager, creates the window once a session id exists, and schedules MonitorTask
 * every 800 ms. The task shows the window when the top task is not a launcher and the app's
 * process is foreground, and hides it otherwise. When the platform has no application context, the
 * task relaunches the app instead. onDestroy releases the window, task, timer and foreground
 * state.
 */
package com.bridetra.platform.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.ui.DKPrefectureActivity;
import com.bridetra.platform.util.PlatformUtils;
import com.bridetra.platform.view.common.SuspensionWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DKSuspensionService extends Service {

	/**
	 * Created once and kept, because a TimerTask can be scheduled only once; it pairs with the
	 * single timer below.
	 */
	private MonitorTask task;

	private boolean destroyed = false;

	private Timer timer = null;

	private SuspensionWindow floatWindow;

	private ActivityManager am;

	private class MonitorTask extends TimerTask {

		public MonitorTask() {
			destroyed = false;
		}

		@Override
		public void run() {
			// Both checks must pass: the top task's package is not a home app, and this app's
			// process has foreground importance.
			if (!isHomeTopActivity() && isAppRunning()) {
				// recreate float window when app is running
				Context appContext = DkPlatform.getInstance()
						.getApplicationContext();
				// With no application context, the app's launch activity is started and this
				// service stops itself instead of showing the window.
				if (appContext == null) {
					// appContext 为空时重新拉起 app
					bringAppToFront();
				} else {
					if (floatWindow != null)
						floatWindow.show();
				}
			} else {
				// hide float window if app is not running
				if (floatWindow != null)
					floatWindow.hide();
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		showForegroundNotice();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		ensureRunning();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ensureRunning();
		// START_STICKY asks the system to recreate the service after it is killed, and each start
		// repeats ensureRunning.
		return Service.START_STICKY;
	}

	/**
	 * May be called repeatedly. Each null check creates the manager, window, task and timer at
	 * most once, while the foreground notice is posted again on every call.
	 */
	public void ensureRunning() {

		showForegroundNotice();

		if (am == null) {
			am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}

		// The window needs both an application context and a session id; until both exist it stays
		// null, and a later call retries.
		if (floatWindow == null
				&& DkPlatform.getInstance().getApplicationContext() != null) {
			if (SessionManager.getInstance().getSessionId() != null) {
				createFloatingWindow();
			}
		}

		if (task == null) {
			task = new MonitorTask();
		}

		if (timer == null) {
			timer = new Timer();
			// Runs once immediately (delay 0) and then every 800 ms on the Timer's own background
			// thread.
			timer.scheduleAtFixedRate(task, 0, 800);
		}

	}

	private void createFloatingWindow() {
		floatWindow = SuspensionWindow.getInstance(DKSuspensionService.this);
		floatWindow.attach();
	}

	/**
	 * 显示前台notice
	 */
	private void showForegroundNotice() {
		Notification notification = new Notification(0, null,
				System.currentTimeMillis());
		PendingIntent pendingintent = PendingIntent.getActivity(
				DKSuspensionService.this, 0, new Intent(
						DKSuspensionService.this, DKPrefectureActivity.class),
				0);
		notification.setLatestEventInfo(DKSuspensionService.this, null, null,
				pendingintent);
		// Reposting under the same id 1 replaces the earlier notice instead of adding another.
		startForeground(1, notification);
	}

	private boolean isAppRunning() {
		if (am == null)
			am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(PlatformUtils
					.getPackageName(DKSuspensionService.this))
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断当前是否位于home
	 */
	private boolean isHomeTopActivity() {
		if (am == null)
			am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and its top activity's package is compared with the
		// packages that answer the home intent.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		List<String> homeNameList = getHomePackageNames();

		String topName = taskList.get(0).topActivity.getPackageName();
		if (homeNameList.contains(topName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomePackageNames() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY restricts results to activities that accept the default category for
		// the plain home intent.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);

		}
		return names;
	}

	private void bringAppToFront() {
		// 启动整个程序
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				PlatformUtils.getPackageName(DKSuspensionService.this));
		// CLEAR_TOP with the launch intent brings back the app's main activity. stopSelf then
		// leads to onDestroy, which removes the window and timer.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		DKSuspensionService.this.stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// The window, task and timer are each released and set to null; the task is cancelled
		// before its timer.
		if (floatWindow != null) {
			floatWindow.hide();
			floatWindow.destroy();
			floatWindow = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopForeground(true);

		System.gc();
	}

	public class LocalBinder extends Binder {
		DKSuspensionService service;

		public DKSuspensionService getService() {
			return service;
		}

	}

}
