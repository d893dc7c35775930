/*
 * Process-wide singleton that starts and stops the floating-window service from an activity. The
 * service intent is cached in a static field on first use. stopService acts only when that intent
 * exists and the activity manager lists the service as running.
 */
package com.bridetra.platform.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Iterator;
import java.util.List;

public class SessionService{
	
	private static SessionService instance;
	
	private static Intent intent;
	
	private ActivityManager am;
	
	private boolean connected = false;
	
	/**
	 * The first caller creates the instance; no locking is used.
	 */
	public static SessionService getInstance(){
		if(instance == null){
			instance = new SessionService();
		}
		return instance;
	}
	
	/**
	 * The first context passed fixes the intent; later calls return the cached one and ignore
	 * their context.
	 */
	public Intent getIntent(Context appContext){
		if(intent == null){
			intent = new Intent(appContext, DKSuspensionService.class);
		}
		return intent;
	}
	
	public void startService(Activity context){
		context.startService(getIntent(context));
	}
	
	public void stopService(Activity context){
		// Skips the stop when no intent was ever built, that is, when getIntent was never called.
		if(intent != null && isServiceRunning(context)){
			context.stopService(getIntent(context));
		}
	}
	
	public boolean isServiceRunning(Context context){
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		 // Asks for every running service and matches on the suspension service's class name.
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

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Expects the service's LocalBinder; the cast throws ClassCastException for any other
			// binder.
			DKSuspensionService.LocalBinder binder = (DKSuspensionService.LocalBinder) service;
			DKSuspensionService s = binder.getService();
			s.ensureRunning();
			connected = true;
		}
	};
}
