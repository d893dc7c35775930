package com.bridetra.platform.single.util;

import android.app.Activity;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.launch2.PauseManager;

/**
 * Waits for the recommend data of the start-up: each load asks the pause manager to look again a
 * second later (its initGame shows the floating window and notices once the data is there, and
 * loads again up to eight times).
 */
public class LocationFileLoader {
	private static final long RETRY_DELAY = 1000L;
	private static LocationFileLoader instance;

	public static synchronized LocationFileLoader getInstance() {
		if (instance == null) {
			instance = new LocationFileLoader();
		}
		return instance;
	}

	public void load(Activity activity, IDKSDKCallBack callback, boolean verbose) {
		PauseManager.getInstance(activity, callback, verbose).getHandler().sendEmptyMessageDelayed(0, RETRY_DELAY);
	}

	/** Stops waiting. */
	public void release() {
		PauseManager.getInstance(null, null, false).getHandler().removeMessages(0);
	}
}
