package com.bridetra.platform.single.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bridetra.platform.single.util.Logger;

/**
 * 根据Activity启动和停止的次数判断程序是否在前台，并据此开启或关闭防沉迷服务
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private int startedCount;
    private int stoppedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle(activity, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        logLifecycle(activity, "onActivityStarted");

        if (!AddictionServiceController.isServiceRunning(activity, PreventAddicteService.class.getName())) {
            AddictionServiceController.getInstance().startPreventService(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        logLifecycle(activity, "onActivityStopped");

        if (!isInForeground()) {
            AddictionServiceController.getInstance().stopPreventService(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logLifecycle(activity, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle(activity, "onActivityDestroyed");
    }

    private void logLifecycle(Activity activity, String event) {
    }

    public boolean isInForeground() {
        Logger.getLogger("dkplatform").debug("程序在前台吗？" + (startedCount > stoppedCount));
        return startedCount > stoppedCount;
    }

}
