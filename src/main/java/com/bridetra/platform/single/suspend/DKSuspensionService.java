/*
 * Drives a cross-recommendation floating window through a SuspensionManager. Each start reads
 * CrossRecommendData from the Intent, and the first start that has data obtains the manager and
 * calls init with it. A Timer task, created once, runs every 800 ms. It hides the window while the
 * launcher or another app is in front, or while PaymentActivityChecker finds a listed activity on
 * top, and shows it otherwise. No preference flags are involved, and onDestroy cancels pending
 * hides and releases the manager before it stops the task and the timer.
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

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.ui.DKContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗服务
 *
 * 核心功能：
 * - 管理交叉推荐悬浮窗的显示与隐藏
 * - 使用 SuspensionManager 管理悬浮窗视图
 * - 通过前台活动检测控制悬浮窗显示
 */
public class DKSuspensionService extends Service {
	private static final String TAG = "DKSuspensionService";

	// 银联支付包名
	private static final String UNIONPAY_PACKAGE = "com.unionpay.uppay";
	// Mokredit支付Activity名
	private static final String MOKREDIT_PAYMENT_ACTIVITY = "com.mokredit.payment.MktPayment";
	// 支付中心Activity名
	private static final String BRIDETRA_PAYMENT_ACTIVITY = "com.bridetra.platform.ui.DKPaymentCenterActivity";

	// 服务运行状态标识
	private boolean stopped = false;

	/**
	 * Reused across start requests and set to null in onDestroy, because a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	private SuspensionTimerTask checkTask;

	/**
	 * Its presence stops later start requests from scheduling extra periodic tasks.
	 */
	private Timer timer = null;
	private ActivityManager activityManager;
	// 检测间隔：800ms
	private static final int CHECK_INTERVAL_MS = 800;

	/**
	 * Null until a start with data arrives. Every timer branch checks it, so ticks before then
	 * change nothing.
	 */
	private SuspensionManager suspensionWindow;
	/**
	 * Overwritten by each start whose Intent is non-null, and may become null if the extra is
	 * missing.
	 */
	private CrossRecommendData recommendData;
	private Intent intent;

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
		this.handleStart(this, intent);
	}

	//Service被系统杀死后可以按照之前的状态重新启动
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.handleStart(this, intent);
		// START_STICKY asks the system to recreate the service after it is killed. A recreated
		// start with a null Intent keeps recommendData null, so no window is attached.
		return START_STICKY;
	}

	/**
	 * 处理服务启动，初始化悬浮窗
	 * 流程：
	 * 1. 解析Intent中的推荐数据
	 * 2. 初始化ActivityManager系统服务
	 * 3. 创建SuspensionManager并注入推荐数据
	 * 4. 启动定时检测任务
	 *
	 * @param context 上下文对象
	 * @param intent 启动Intent，包含推荐数据
	 */
	public void handleStart(Context context, Intent intent) {
		// A null Intent leaves recommendData as it was.
		this.intent = intent;
		if (null != this.intent) {
			// 获取交叉推荐数据
			recommendData = (CrossRecommendData) this.intent.getSerializableExtra("corss_recomend_data");
		}
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		// The manager is attached only once. A later start with new data updates recommendData but
		// does not call init again while suspensionWindow is set.
		if (suspensionWindow == null && context.getApplicationContext() != null) {
			attachSuspension();
		}
		// 启动定时检测任务
		if (checkTask == null) {
			checkTask = new SuspensionTimerTask();
		}
		if (timer == null) {
			timer = new Timer();
			// 每800ms检测一次系统状态
			timer.scheduleAtFixedRate(checkTask, 0, CHECK_INTERVAL_MS);
		}
	}

	/**
	 * 创建悬浮窗管理器并注入推荐数据
	 */
	private void attachSuspension() {
		// Without data no manager is obtained, so the window stays unattached and a later start
		// may try again.
		if (recommendData != null) {
			suspensionWindow = SuspensionManager.getInstance(this);
			suspensionWindow.init(recommendData);
		}
	}

	/**
	 * 启动前台服务通知
	 * 作用：确保服务不被系统杀死
	 */
	private void startForegroundNotice() {
		// Uses notification id 1; any exception is printed and swallowed, and the service keeps
		// running without foreground status.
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
	 * 判断应用是否在前台显示
	 * 通过ActivityManager获取运行中的进程信息
	 *
	 * @param context 上下文对象
	 * @return true表示应用在前台
	 */
	private boolean isAppInForeground(Context context) {
		// Matches only the process named like the package at exactly IMPORTANCE_FOREGROUND; a null
		// list gives false.
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测指定类名的Activity是否在栈顶
	 *
	 * @param activityClassName Activity类名
	 * @return true表示该Activity在栈顶
	 */
	private boolean isTopActivityMatching(String activityClassName) {
		// Uses contains, so the argument matches any top class name that includes it as a
		// substring. An empty task list throws at get(0), and the catch returns false.
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			String runningActivity = null;
			if (runningTasks != null) {
				runningActivity = runningTasks.get(0).topActivity.getClassName();
			}
			if (runningActivity == null) {
				return false;
			}
			return runningActivity.contains(activityClassName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 检测Home Launcher是否在前台
	 * 用于判断用户是否离开游戏界面
	 *
	 * @return true表示Launcher在前台
	 */
	private boolean isLauncherForeground() {
		// The top task's package is checked against every HOME handler. Any failure is treated as
		// "launcher not in front", which lets the app-foreground check decide.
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
		} catch (Exception exception) {
			//超出游戏界面
			bLanch = false;
		}
		return bLanch;
	}

	/**
	 * 获取所有Home Launcher应用的包名列表
	 * 通过Intent查询能够处理HOME动作的应用
	 *
	 * @return Launcher应用的包名列表
	 */
	private List<String> getHomePackageNames() {
		// Rebuilt on every call, so each tick queries the package manager again.
		List<String> names = new ArrayList<String>();
		PackageManager pm = getPackageManager();
		// 查询所有能处理ACTION_MAIN和CATEGORY_HOME的Activity
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 重启应用到前台
	 * 使用 FLAG_ACTIVITY_CLEAR_TOP 清除Activity栈中的旧Activity
	 *
	 * @param context 上下文对象
	 */
	private void relaunchApp(Context context) {
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing launch activity, and
		// stopSelf then leads to onDestroy, which stops the timer.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		stopSelf();
	}

	/**
	 * 确保服务保持运行状态
	 * 如果服务未在运行，重新启动服务
	 */
	private void ensureServiceRunning() {
		// Delegates to SuspendManager; when that reports not running, this class is started with
		// an explicit Intent.
		if (SuspendManager.getInstance().isServiceRunning(this)) {
			// 服务已在运行
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, DKSuspensionService.class);
		startService(intent);
	}

	@Override
	public void onDestroy() {
		// Pending hides are cancelled before release, so no deferred hide touches a released
		// window.
		super.onDestroy();
		stopped = true;
		if (suspensionWindow != null) {
			suspensionWindow.cancelHide();
			suspensionWindow.release();
			suspensionWindow = null;
		}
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
	 * 定时检测任务类
	 * 每800ms检测一次应用前台状态和悬浮窗显示状态
	 */
	private class SuspensionTimerTask extends TimerTask {
		/**
		 * Resets the outer stopped flag each time a task is constructed.
		 */
		public SuspensionTimerTask() {
			stopped = false;
		}

		@Override
		public void run() {
			// Example: the user goes to the launcher, so the window is hidden. Back in the app
			// with a payment activity on top, it stays hidden. Once that activity closes, the next
			// tick shows it.
			if (isLauncherForeground() || !isAppInForeground(DKSuspensionService.this)) {
				// 不在前台或启动器在前台时隐藏悬浮窗
				if (suspensionWindow != null) {
					suspensionWindow.hide();
				}
			} else {
				// 检查是否有支付等界面Activity在栈顶
				if (!PaymentActivityChecker.isNoPaymentActivityOnTop(DKSuspensionService.this)) {
					if (suspensionWindow != null) {
						// 有支付等界面在前台，隐藏悬浮窗避免遮挡
						suspensionWindow.hide();
					}
				} else {
					// 没有支付等界面，显示悬浮窗
					if (suspensionWindow != null) {
						suspensionWindow.show();
					}
				}
			}
		}

	}
}
