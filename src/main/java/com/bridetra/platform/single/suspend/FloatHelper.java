package com.bridetra.platform.single.suspend;

import android.app.Activity;

import com.bridetra.platform.single.item.DKCrossRecommendData;

/**
 * The floating logo of the game's activity: shows it (a SuspensionController over the activity)
 * with the recommend data, and takes it away.
 */
public class FloatHelper {
	private static FloatHelper instance;
	private SuspensionController controller;
	private Activity activity;

	public static synchronized FloatHelper getInstance() {
		if (instance == null) {
			instance = new FloatHelper();
		}
		return instance;
	}

	/** Shows the floating logo over the activity, in place of one shown before. */
	public void show(Activity activity, DKCrossRecommendData data) {
		release(this.activity);
		this.activity = activity;
		controller = new SuspensionController(activity);
		controller.attachItem(data);
	}

	/** Shows it again with fresh data, at the game's start (initial) or on its pause. */
	public void update(Activity activity, DKCrossRecommendData data, boolean initial, boolean debug) {
		show(activity, data);
	}

	/** Keeps the activity the logo belongs to when it has nothing to show. */
	public void attach(Activity activity) {
		this.activity = activity;
	}

	public SuspensionController getController() {
		return controller;
	}

	/** Takes the floating logo away. */
	public void release(Activity activity) {
		if (controller != null) {
			controller.release();
			controller = null;
		}
	}
}
