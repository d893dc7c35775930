package com.bridetra.platform.single.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that show the SDK's overlay (DKBaseActivity.setOverlayEnabled), registered while they
 * live.
 */
public class LoadingDialogManager {
	private static LoadingDialogManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized LoadingDialogManager getInstance() {
		if (instance == null) {
			instance = new LoadingDialogManager();
		}
		return instance;
	}

	public synchronized void register(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}
}
