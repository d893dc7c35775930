package com.bridetra.platform.single.suspend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.item.CrossRecommendData;

import java.util.Iterator;
import java.util.List;

public class SuspendManager {
	private static final String TAG = "DKServiceManager";
	private static final String SUSPENSION_SERVICE_CLASS = "com.bridetra.platform.single.suspend.DKSuspensionService";
	private static final String INIT_SERVICE_CLASS = "com.bridetra.platform.single.suspend.DKInitService";
	private static Intent suspensionIntent;
	private static Intent initIntent;
	private static SuspendManager instance;
	private boolean running = false;

	private ActivityManager activityManager;

	public static SuspendManager getInstance(){
		if(instance == null){
			instance = new SuspendManager();
		}
		return instance;
	}

	public Intent getSuspensionIntent(Context context, CrossRecommendData recommentData){
		if(suspensionIntent == null){
			suspensionIntent = new Intent(context, DKSuspensionService.class);
			if(recommentData != null){
				suspensionIntent.putExtra("corss_recomend_data", recommentData);
			}
		}
		return suspensionIntent;
	}
	
	public Intent getSuspensionIntent(Context context){
		if(suspensionIntent == null){
			suspensionIntent = new Intent(context, DKSuspensionService.class);
		}
		return suspensionIntent;
	}

	public void startSuspension(Context context, CrossRecommendData recommentData){
		if(recommentData == null){
			return;
		}
		Intent intent = getSuspensionIntent(context, recommentData);
		context.startService(intent);
	}

	public void stopSuspension(Context context){
		if(suspensionIntent == null || !isServiceRunning(context)){
			return;
		}
		Intent intent = getSuspensionIntent(context);
		context.stopService(intent);
	}
	
	public Intent getInitIntent(Context context){
		if(initIntent == null){
			initIntent = new Intent(context, DKInitService.class);
		}
		return initIntent;
	}
	
	public void startInit(Context context){
		Intent intent = getInitIntent(context);
		context.startService(intent);
	}
	
	public void stopInit(Context context){
		if(initIntent == null || !isServiceRunning(context)){
			return;
		}
		Intent intent = getInitIntent(context);
		context.stopService(intent);
	}
	
	public boolean isServiceRunning(Context context){
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> iterator = serviceInfos.iterator();
		while(iterator.hasNext()){
			ActivityManager.RunningServiceInfo info = iterator.next();
			String className = info.service.getClassName();
			if(SUSPENSION_SERVICE_CLASS.equals(className)){
				return true;
			}
			else if(INIT_SERVICE_CLASS.equals(className)){
				return true;
			}
		}
		return false;
	}
}
