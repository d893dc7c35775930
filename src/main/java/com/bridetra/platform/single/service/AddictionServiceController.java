package com.bridetra.platform.single.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.util.Logger;

/**
 * @name AddictionServiceController
 * @description 防沉迷服务工具类
 * @usage 开启和关闭防沉迷服务，开启前先停止已在运行的服务
 */
public class AddictionServiceController {

    private static volatile AddictionServiceController instance = null;

    public static AddictionServiceController getInstance() {
        if (instance == null) {
            synchronized (AddictionServiceController.class) {
                if (instance == null) {
                    instance = new AddictionServiceController();
                }
            }
        }
        return instance;
    }

    private AddictionServiceController() {
    }

    public void startPreventService(Context context) {
        boolean isRunning = isServiceRunning(context, PreventAddicteService.class.getName());
        Logger.getLogger("dkplatform").warn("xxxx服务："+PreventAddicteService.class.getName()+"running:"+isRunning);
        if (isRunning) {
            stopPreventService(context);
        }
        try {
            Logger.getLogger("dkplatform").debug("start fangchengi service");
            context.startService(new Intent(context.getApplicationContext(), PreventAddicteService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True when a service of the given class name runs in this app. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void stopPreventService(Context context) {
        context.stopService(new Intent(context, PreventAddicteService.class));
        Logger.getLogger("dkplatform").debug("stop fangchengi service");
    }
}
