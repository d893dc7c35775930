/*
 * Keeps the floating-window service in step with whether this app's process is in the foreground.
 * Each start command launches a polling thread that checks the process importance every 500 ms.
 * The thread starts or stops the suspension service only when its running state disagrees with the
 * app's state. The loop ends once onDestroy sets the destroyed flag, which the thread reads on its
 * next pass.
 */
package com.bridetra.platform.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bridetra.platform.util.PlatformUtils;

import java.util.Iterator;
import java.util.List;

public class DKApplicationService extends Service {

	/**
	 * Written by onDestroy and read by the polling thread as its exit condition, so a destroyed
	 * service stops toggling the window service within one 500 ms pass.
	 */
	private boolean destroyed = false;

	/**
	 * Built once in onCreate and reused for every start and stop, so both calls address the same
	 * component.
	 */
	private Intent suspensionIntent = null;

	private ActivityManager am;

	@Override
	public void onCreate() {
		super.onCreate();
		suspensionIntent = new Intent();
		suspensionIntent.setClass(DKApplicationService.this,
				DKSuspensionService.class);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Assigned before the thread starts, because both helper checks read it from that thread.
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		new Thread(){
			public void run() {
				try {
					while (!destroyed) {
						if (isAppForeground()) {
							// Starting only when the service is absent, and stopping only when it
							// is present, keeps the loop from sending a command every 500 ms.
							if(!isSuspensionRunning()){
								startService(suspensionIntent);
							}
						} else {
							if(isSuspensionRunning()){
								stopService(suspensionIntent);
							}
						}
						Thread.sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
			};
		}.start();
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 判断app在前台
	 */
	private boolean isAppForeground() {
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(PlatformUtils
					.getPackageName(DKApplicationService.this))
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断浮动窗口Service是否已被启动
	 */
	private boolean isSuspensionRunning() {  
        // Integer.MAX_VALUE asks for every running service, so the class-name match below sees the
        // whole list.
        List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(Integer.MAX_VALUE);  
        Iterator<ActivityManager.RunningServiceInfo> l = servicesList.iterator();  
        while (l.hasNext()) {  
            ActivityManager.RunningServiceInfo si = l.next();  
            if (DKSuspensionService.class.getName().equals(si.service.getClassName())) {  
                return true;  
            }  
        }  
        return false;  
    }  

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}
