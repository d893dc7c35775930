/*
 * Keeps a cross-recommendation banner overlay in step with what is on screen. Each start request
 * reads the banner data and an orientation flag from the Intent, sets three flags in the "isShow"
 * preferences file, and shows the BannerSuspensionView. A single Timer then runs BannerTimerTask
 * every 800 ms on its own thread. The task reads those flags back, checks whether the launcher or
 * another app is in front, and dismisses or restores the view. The "isShow" preferences are the
 * state that showBanner and the timer task share, and onDestroy removes the view before it cancels
 * the task and the timer.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.bridetra.platform.single.item.OrderDetail;
import com.bridetra.platform.single.ui.DKContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 横幅悬浮窗服务
 *
 * 核心功能：
 * - 管理交叉推荐横幅的显示与隐藏
 * - 与DKSuspensionService不同，此服务专门处理横幅形态的推荐内容
 *
 * 实现原理：
 * 1. 每800ms检测前台应用和Activity
 * 2. 根据SharedPreferences中的显示状态判断横幅显示/隐藏
 */
public class DKBannerService extends Service {
	/**
	 * Created once and reused. A cancelled TimerTask cannot be scheduled again, so onDestroy sets
	 * it to null and the next start builds a new one.
	 */
	private BannerTimerTask checkTask;
	/**
	 * Non-null once scheduling has happened. handleStart checks it so that repeated start requests
	 * do not add more 800 ms tasks.
	 */
	private Timer timer;
	/**
	 * Replaced on every start whose Intent is non-null. If the extra is missing it becomes null
	 * and showBanner shows nothing.
	 */
	private OrderDetail bannerData;
	/**
	 * Passed straight to the view's show call, and false when the extra is absent.
	 */
	private boolean screenOrientation;
	private Intent intent;

	/**
	 * Null until showBanner runs with data, and onDestroy sets it back to null.
	 */
	private BannerSuspensionView bannerView;
	/**
	 * Fetched lazily and cached; every helper that uses it re-fetches it if it is still null.
	 */
	private ActivityManager activityManager;
	// 悬浮窗显示状态标记
	private boolean bannerViewShow, bannerCloseViewShow;
	// 系统运行参数检测间隔：800ms
	private static final int CHECK_INTERVAL_MS = 800;

	/**
	 * Start-only service: binding is not supported, so binders get null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart( Intent intent, int startId) {
		super.onStart(intent, startId);
		this.handleStart(this, intent);
	}

	//Service被系统杀死后可以按照之前的状态重新启动
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.handleStart(this, intent);
		// START_STICKY asks the system to recreate the service after it is killed. The recreated
		// start may carry a null Intent; handleStart then skips the extras, bannerData stays null,
		// and no banner is shown.
		return START_STICKY;
	}

	/**
	 * 启动前台服务通知
	 * 作用：确保服务不被系统回收
	 * 当系统资源紧张时，无通知的服务可能被杀掉，有通知则被标记为前台服务
	 */
	private void startForegroundNotice() {
		// Uses notification id 1, and any exception is printed and swallowed, so a failure leaves
		// the service running without foreground status.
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
	 * 处理服务启动，初始化横幅数据和显示
	 * 核心功能：
	 * 1. 解析Intent中的横幅推荐数据
	 * 2. 初始化ActivityManager系统服务
	 * 3. 显示横幅
	 * 4. 启动检测定时任务
	 *
	 * @param context 上下文对象
	 * @param intent 启动Intent，包含推荐数据
	 */
	public void handleStart(Context context, Intent intent) {
		// A null Intent leaves bannerData and screenOrientation as they were on the previous
		// start.
		this.intent = intent;
		if (null != this.intent) {
			// 获取交叉推荐的横幅数据
			bannerData = (OrderDetail) this.intent.getSerializableExtra("corss_recomend_data");
			// 获取屏幕方向标记
			screenOrientation = this.intent.getBooleanExtra("screen_orientation", false);
		}
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		// showBanner runs on every start, so each start that carries data shows the banner again
		// and resets all three preference flags to true.
		if (context.getApplicationContext() != null) {
			showBanner();
		}
		// 启动定时检测任务
		if (checkTask == null) {
			checkTask = new BannerTimerTask();
		}
		if (timer == null) {
			timer = new Timer();
			// 每800ms检测一次系统状态
			timer.scheduleAtFixedRate(checkTask, 0, CHECK_INTERVAL_MS);
		}
	}

	/**
	 * 显示横幅视图
	 * 关键逻辑：重置显示状态并展示推荐横幅
	 */
	private void showBanner() {
		// Without data nothing is shown. On a first start bannerView then stays null, and every
		// timer tick returns at once.
		if (bannerData != null) {
			// All three flags are set to true before show, so the next timer tick restores the
			// view rather than dismissing it. Each commit writes synchronously.
			SharedPreferences preferences = getSharedPreferences("isShow", MODE_PRIVATE);
			preferences.edit().putBoolean("isBanShowFinish", true).commit();
			preferences.edit().putBoolean("isBannerViewShow", true).commit();
			preferences.edit().putBoolean("isBannerCloseViewShow", true).commit();
			bannerView = BannerSuspensionView.getInstance(this);
			bannerView.show(bannerData, screenOrientation);
		}
	}

	/**
	 * 判断启动器是否在前台显示
	 * 用于检测用户是否离开了游戏界面
	 *
	 * @return true表示启动器在前台
	 */
	private boolean isLauncherForeground() {
		// Compares the package of the top activity of the most recent task with every package that
		// answers the HOME intent. An empty task list or any other exception lands in the catch
		// and yields false, meaning "not on the launcher".
		boolean bLanch = false;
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
			exception.printStackTrace();
			//超出游戏界面
			bLanch = false;
		}
		return bLanch;
	}

	/**
	 * 获取设备上所有Launcher应用的包名
	 * 用于判断当前前台应用是否为启动器
	 *
	 * @return Launcher包名列表
	 */
	private List<String> getHomePackageNames() {
		// Rebuilt on every call, so each timer tick queries the package manager again.
		// MATCH_DEFAULT_ONLY keeps only activities that also accept CATEGORY_DEFAULT.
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
	 * 判断应用程序是否在前台运行
	 *
	 * @param context 上下文对象
	 * @return true表示应用在前台
	 */
	private boolean isAppInForeground(Context context) {
		// Matches only a process whose name equals the package name and whose importance is
		// exactly IMPORTANCE_FOREGROUND. Processes with other names never match, and a null list
		// gives false.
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

	@Override
	public void onDestroy() {
		// Cancels pending hide callbacks before removing the view, then stops the task and the
		// timer so no further ticks reach the view.
		super.onDestroy();
		if (bannerView != null) {
			bannerView.cancelHideCallback();
			bannerView.removeView();
			bannerView = null;
		}
		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopForeground(true);
		System.gc();
	}

	/**
	 * 定时检测任务类
	 * 每800ms检测一次前台应用和Activity
	 */
	private class BannerTimerTask extends TimerTask {

		/**
		 * This runs on the Timer thread, not the main thread, and skips the tick while showBanner
		 * has not yet created bannerView.
		 */
		@Override
		public void run() {
			if (bannerView == null) {
				return;
			}
			// Both flags default to true when absent, so a file that was never written means
			// "show".
			SharedPreferences preferences = getSharedPreferences("isShow", MODE_PRIVATE);
			bannerViewShow = preferences.getBoolean("isBannerViewShow", true);
			bannerCloseViewShow = preferences.getBoolean("isBannerCloseViewShow", true);
			// Leaving for the launcher or another app writes isBannerViewShow as false. After the
			// user returns, that false flag keeps the banner dismissed until a new start calls
			// showBanner and sets it true again.
			if (isLauncherForeground() || !isAppInForeground(DKBannerService.this)) {
				preferences.edit().putBoolean("isBannerViewShow", false).commit();
				bannerView.dismissView();
			} else {
				// With the show flag false, every branch dismisses the view. They differ only in
				// whether the flag is written false again, which happens when no listed payment
				// activity is on top and the close flag is still true.
				if (!bannerViewShow) {
					if (PaymentActivityChecker.isNoPaymentActivityOnTop(DKBannerService.this)) {
						if (!bannerCloseViewShow) {
							bannerView.dismissView();
						} else {
							preferences.edit().putBoolean("isBannerViewShow", false).commit();
							bannerView.dismissView();
						}
					} else {
						bannerView.dismissView();
					}
				} else {
					// The view is restored only when the show flag is true and the app is in front
					// with the launcher not on top; the payment-activity list is not consulted on
					// this path.
					bannerView.restoreView();
				}
			}
		}
	}

}
