/*
 * Shows a floating window over the app from a sticky foreground service, using recommendation data
 * passed in the start intent. A Timer polls every 800 ms on its own thread. Each poll checks
 * whether a home launcher is on top, whether this app's process is in the foreground, and, through
 * ActivityGuard, whether a pay page is showing. The window is shown only when the app is in front,
 * no launcher is on top and no pay page is showing; otherwise it is hidden. startWatching must run
 * first to create the window, task and timer, and onDestroy removes the window and cancels
 * polling.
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
import com.bridetra.platform.single.ui.DKPayCenterActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DKSuspensionService extends Service {

	private ActivityManager activityManager;
	private SuspensionWindow suspensionView;
	/**
	 * Read from the start intent's "corss_recomend_data" extra; the window is created only when
	 * this is non-null.
	 */
	private CrossRecommendData crossRecommendData;
	private Intent intent;
	private static final int CHECK_INTERVAL_MS = 800;
	private static final String TAG = "DKSuspensionService";
	private static final String UNIONPAY_PACKAGE = "com.unionpay.uppay";
	private static final String MOKREDIT_PAYMENT_ACTIVITY = "com.mokredit.payment.MktPayment";
	private static final String PAYMENT_CENTER_ACTIVITY = "com.bridetra.platform.ui.DKPaymentCenterActivity";

	private boolean stopped = false;
	private Timer timer = null;
	private SuspensionWatchTask watchTask;
	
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
		startWatching(this, intent);
	}

	/**
	 * 启动程序监控服务
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		startWatching(this, intent);
		return START_STICKY;
	}

	/**
	 * Each start replaces the stored intent and data, but the window, task and timer are built
	 * only once.
	 */
	public void startWatching(Context context, Intent fromIntent) {
		this.intent = fromIntent;
    	if(this.intent!=null){
    		crossRecommendData = (CrossRecommendData) this.intent.getSerializableExtra("corss_recomend_data");
    	}
    	
    	startForegroundNotice();
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		// Only made when no window exists yet, so if the first start carried no data, a later
		// start with data can still create it.
		if(suspensionView == null && context.getApplicationContext() != null){
			attachSuspensionView();
		}
		if (watchTask == null) {
			watchTask = new SuspensionWatchTask();
		}
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(watchTask, 0, CHECK_INTERVAL_MS);
		}
	}

    private void attachSuspensionView(){
    	if(crossRecommendData!=null){
	        // Built with the service as its context and shown right away with the data; later
	        // polls only toggle its visibility.
	        suspensionView = SuspensionWindow.getInstance(DKSuspensionService.this);
	        suspensionView.show(crossRecommendData);
    	}
    }
    
	/**
	 * 以前台服务运行
	 */
	private void startForegroundNotice(){
		try {
			// Icon 0 and null texts, with a tap opening DKPayCenterActivity; a failure is printed
			// and the service continues without foreground priority.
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
	 * @param context
	 * @return
	 */
	private boolean isAppInForeground(Context context) {

		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<RunningAppProcessInfo> services = activityManager
				.getRunningAppProcesses();
		if (services == null)
			return false;
		Iterator<RunningAppProcessInfo> iterator = services.iterator();
		while (iterator.hasNext()) {
			RunningAppProcessInfo si = (RunningAppProcessInfo) iterator.next();
			// Matches only the process named exactly like the package and reports true just for
			// IMPORTANCE_FOREGROUND.
			if (si.processName.equals(context.getPackageName())) {
				if (si.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isTopActivity(String activityName) {
		try {
			String className = null;
			ActivityManager mAms = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> runningTaskInfos = mAms.getRunningTasks(1);
			if (runningTaskInfos != null) {
				// Only the top task is read; a null list, an empty list or any exception gives
				// false.
				className = runningTaskInfos.get(0).topActivity
						.getClassName();
			}
			if (className == null)
				return false;
			// Substring match, so a value like "Payment" matches any top class whose name contains
			// it.
			return className.contains(activityName);
		} catch (Exception e) {
		}
		return false;
	}

	private boolean isHomeAppOnTop() {
		try {
			if (activityManager == null) {
				activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			}

			// Any exception while reading the top task or its package falls through to false, so
			// polling goes on.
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

	/**
	 * Rebuilt on each call, so every poll queries all ACTION_MAIN plus CATEGORY_HOME activities
	 * again.
	 */
	private List<String> getHomePackages() {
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
	 * 
	 * @param context
	 */
	private void relaunchApp(Context context) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// CLEAR_TOP brings an existing launch activity back; stopSelf then triggers onDestroy,
		// which removes the window.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
        DKSuspensionService.this.stopSelf();
	}

	private void ensureServiceRunning(){
		 // Sends a new start only when SuspendManager reports the service is not running.
		 if (SuspendManager.getInstance().isServiceRunning(this)){
			 return;
		 }
		
		 final Intent intent = new Intent();
		 intent.setClass(this, DKSuspensionService.class);
		 startService(intent);
	}

	/**
	 * 应用程序监控服务
	 * 
	 */
	private class SuspensionWatchTask extends TimerTask {
		
		public SuspensionWatchTask() {
			stopped = false;
		}

		/**
		 * Example: app foreground, no launcher on top, not on a pay page shows the window; the
		 * same but on a pay page, or any case with the launcher on top or the app in the
		 * background, hides it. Before a window exists, polls do nothing.
		 */
		@Override
		public void run() {
			boolean isHomeRunning = isHomeAppOnTop();
			boolean isAppForeground = isAppInForeground(DKSuspensionService.this);
			if (!isHomeRunning && isAppForeground) {
				if (ActivityGuard.isNotOnPayPage(DKSuspensionService.this)) {
					// 显示浮窗
					if (suspensionView != null) {
						suspensionView.showView();
					}
				} else {
					// 隐藏浮窗
					if(suspensionView != null){
						suspensionView.hideView();
					}
				}
			} else {
				// 隐藏浮窗
				if(suspensionView != null){
					suspensionView.hideView();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
		if(suspensionView!=null){
			// Auto-hide is cancelled before destroy, and the field is nulled so a later start can
			// attach a new window.
			suspensionView.cancelAutoHide();	
			suspensionView.destroy();	
			suspensionView = null;
		}
		
		if(watchTask!=null){
			// A cancelled TimerTask or Timer cannot be scheduled again, so both are nulled for
			// startWatching to rebuild.
			watchTask.cancel();
			watchTask=null;
		}
		
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		
		stopForeground(true);
		System.gc();
	}

}
