/*
 * Reports whether the top activity of the most recent task is one of a fixed list of payment and
 * SDK activity classes, using ActivityManager.getRunningTasks. The list is walked in order and the
 * walk stops at the first match. DKBannerService and DKSuspensionService both call
 * isNoPaymentActivityOnTop from their timer threads.
 */
package com.bridetra.platform.single.suspend;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 支付等界面Activity栈顶检测工具类
 * 用于检测当前前台是否为支付或SDK界面Activity
 */
public class PaymentActivityChecker {

    /**
     * 支付及SDK界面Activity类名列表
     */
    private static String[] paymentActivityNames = new String[] {
            "com.bridetra.platform.single.ui.DKPayCenterActivity",
            "com.bridetra.platform.single.ui.YeePaymentCenterActivity",
            "com.bridetra.platform.single.ui.DKStartDownloadActivity",
            "com.bridetra.platform.single.ui.DKContainerActivity",
            "com.alipay.android.mini.window.MiniPayActivity",
            "com.alipay.sdk.app.H5PayActivity",
            "mm.purchasesdk.iapservice.BillingLayoutActivity",
            "com.bridetra.platform.single.ui.DKLotteryDrawActivity" };

    /**
     * 检测指定类名的Activity是否在栈顶
     * 使用 ActivityManager.getRunningTasks 获取任务栈信息
     * @param context 上下文对象
     * @param activityClassName Activity类名
     * @return true 表示该Activity在栈顶
     */
    private static boolean isClassOnTop(Context context, String activityClassName) {
        // Matching is by substring, not equality. Any failure, including an empty task list at
        // get(0), returns false, which counts as "not on top".
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            String topClassName = null;
            if (tasks != null) {
                ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
                topClassName = taskInfo.topActivity.getClassName();
            }
            if (topClassName == null) {
                return false;
            }
            return topClassName.contains(activityClassName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检测是否无列表中的Activity在栈顶
     * 遍历 paymentActivityNames 列表，检查是否有其中的Activity在前台
     * @param context 上下文对象
     * @return true 表示没有列表中的Activity在栈顶
     */
    public static boolean isNoPaymentActivityOnTop(Context context) {
        // Starts true, so an empty list would report no payment activity. Each iteration queries
        // the task list again, so one check makes up to eight calls for the eight names.
        boolean noneOnTop = true;
        for (int i = 0; i < paymentActivityNames.length; i++) {
            // 遍历Activity列表，检测是否有其在栈顶
            noneOnTop = !isClassOnTop(context, paymentActivityNames[i]);
            if (!noneOnTop) {
                // 发现列表中的Activity在栈顶，退出循环
                break;
            }
        }
        return noneOnTop;
    }
}
