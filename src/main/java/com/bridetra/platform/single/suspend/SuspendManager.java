/*
 * Keeps one shared instance that starts and stops two Android services through cached intents, and
 * owns the SuspensionController that shows the floating logo over an activity. Each intent is
 * built once per process and then reused, so stop calls hand the framework the same intent objects
 * that started the services. A stop is skipped unless its intent was built and the running-service
 * list holds either service class name. show releases the old controller and both services before
 * creating a new controller, and release, init and hide all reach the same stop paths.
 */
package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.DKCrossRecommendData;

import java.util.Iterator;
import java.util.List;

public class SuspendManager {
	private static final String TAG = "DKServiceManager";
	private static final String SUSPENSION_SERVICE_CLASS = "com.bridetra.platform.single.suspend.DKSuspensionService";
	private static final String INIT_SERVICE_CLASS = "com.bridetra.platform.single.suspend.DKInitService";
	private static Intent suspensionIntent;
	private static Intent initIntent;
	/**
	 * Created on the first getInstance call and, being static, kept for the life of the process.
	 */
	private static SuspendManager instance;
	private boolean running = false;

	private ActivityManager activityManager;
	private SuspensionController controller;

	public static SuspendManager getInstance(){
		if(instance == null){
			instance = new SuspendManager();
		}
		return instance;
	}

	/**
	 * Builds the intent only on the first call. Later calls return the cached intent unchanged and
	 * do not attach their recommentData, so the extra holds whatever data came with the first
	 * call, or is absent if that data was null.
	 */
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
		// Null data returns before any intent is built or service started.
		if(recommentData == null){
			return;
		}
		Intent intent = getSuspensionIntent(context, recommentData);
		context.startService(intent);
	}

	public void stopSuspension(Context context){
		// A null intent means this process never built one, so there is nothing to stop.
		// isServiceRunning is true when either service runs, so this check also passes while only
		// the init service is running.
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
		// Asks for every running service, with Integer.MAX_VALUE as the limit, and returns true on
		// the first one whose class name matches either constant; the result does not say which
		// one matched.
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

	/**
	 * Shows the floating logo over the game's activity with the recommended games and activities
	 * of the data.
	 */
	public void show(Activity activity, DKCrossRecommendData data){
		// Releasing first leaves no old controller and no leftover services before the new
		// controller attaches the data.
		release(activity);
		controller = new SuspensionController(activity);
		controller.attachItem(data);
	}

	public SuspensionController getController(){
		return controller;
	}

	/**
	 * Closes the floating logo over the activity and stops the floating window services.
	 */
	public void release(Context context){
		if(controller != null){
			controller.release();
			// Nulling the field keeps a second release call from releasing the same controller
			// twice.
			controller = null;
		}
		// These stops run even when no controller existed; each is guarded by its own intent and
		// running check.
		stopSuspension(context);
		stopInit(context);
	}

	/**
	 * The game stops the floating window, e.g. before it leaves.
	 */
	public void init(Activity activity){
		release(activity);
	}

	/**
	 * The floating logo has nothing to show: its popup, if open, is closed.
	 */
	public void attach(Activity activity){
		// Only the popup is closed; the controller and both services stay as they are.
		if(controller != null){
			controller.dismissPopup();
		}
	}

	public void hide(Activity activity){
		// Stops only the suspension service; the controller and the init service are left alone.
		stopSuspension(activity);
	}
}
