/*
 * Schedules and cancels a one-shot alarm that starts the platform service with the tick action 30
 * minutes of elapsed real time later. It also reports whether this app owns the top running task.
 * Scheduling and cancelling build the same PendingIntent (request code 0, same action and class),
 * so a cancel matches the alarm that was set.
 */
package com.baidu.bdgame.sdk.core;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.platformsdk.BDPlatformService;

import java.util.List;

public class TickAlarm {
	
	public static final String TICK_ACTION = "com.baidu.platformsdk.BDPlatformService.tick";

	
	/** tick 间隔：30 分钟 */
	private static final long TICK_INTERVAL = 1000L * 60L * 30L;


	private TickAlarm() {
	}

	public static void stopTick(Context context) {
		cancelAlarm(context);
	}

	public static void startTick(Context context) {
		scheduleTick(context);
	}

	private static void cancelAlarm(Context context) {
		// FLAG_CANCEL_CURRENT replaces any matching PendingIntent. Cancelling both the intent and
		// the alarm stops a pending tick.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                createTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
		pendingIntent.cancel();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
	}
	
    private static Intent createTickIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(TICK_ACTION);
        intent.setClass(context, BDPlatformService.class);
        return intent;
    }


	public static void scheduleTick(Context context) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                createTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       
		// ELAPSED_REALTIME does not wake the device, and the alarm fires only once. Another tick
		// happens only if scheduleTick is called again.
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (TICK_INTERVAL),
				pendingIntent);

	}

	/**
	 * Returns true only when the top activity of the most recent task belongs to this context's
	 * package. An empty task list gives false.
	 */
	public static boolean isAppForeground(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list.size() <= 0)
			return false;
		ActivityManager.RunningTaskInfo info = list.get(0);

		ComponentName component = info.topActivity;
		String currentPackageName = component.getPackageName();

		boolean isForeground = context.getPackageName().equals(
				currentPackageName);
		return isForeground;
	}
}
