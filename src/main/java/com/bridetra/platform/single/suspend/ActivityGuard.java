/*
 * Reports whether the top activity of the newest running task is one of three listed payment or
 * download screens, where the floating layer is not to be shown. Each listed name is tested in
 * turn until one matches.
 */
package com.bridetra.platform.single.suspend;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityGuard {

	// 需要禁止显示浮层的界面
	private static String[] PAY_ACTIVITIES = {
			"com.bridetra.platform.single.ui.DKPayCenterActivity",
			"com.bridetra.platform.single.ui.YeePaymentCenterActivity",
			"com.bridetra.platform.single.ui.DKStartDownloadActivity" };

	private static boolean isTopActivity(Context context, String className) {
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The class name is matched with contains(), so a name that merely includes the target
			// also matches; an empty list makes get(0) throw, which the catch turns into false
			// like any other failure.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			String runningActivityName = null;
			
			if (taskInfo != null) {
				runningActivityName = taskInfo.get(0).topActivity.getClassName();
			}

			if (runningActivityName == null)
				return false;

			return runningActivityName.contains(className);
		} catch (Exception ex) {
			return false;
		}
	}

	// 当前activity是否不处于充值界面
	public static boolean isNotOnPayPage(Context context) {
		boolean result = true;

		// Stops at the first match; the result stays true only when none of the three is on top.
		for (int i = 0; i < PAY_ACTIVITIES.length; i++) {
			result = !isTopActivity(context, PAY_ACTIVITIES[i]);

			// 只要有一个activity处于最顶部
			if (!result) {
				break;
			}
		}

		return result;
	}

}
