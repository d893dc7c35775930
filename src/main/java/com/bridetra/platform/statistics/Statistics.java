package com.bridetra.platform.statistics;

import android.content.Context;

import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.util.DkPreferences;

/**
 * The platform's statistics points: an action id, or a named event of the game, both counted
 * by DKGameSDK under the game's app id.
 */
public class Statistics {
	private static Statistics instance;

	public static synchronized Statistics getInstance() {
		if (instance == null) {
			instance = new Statistics();
		}
		return instance;
	}

	public void onEventId(String id) {
		onEvent(DkPlatformManager.getInstance().getContext(), "action_" + id);
	}

	public void onEvent(Context context, String name) {
		String appId = context == null ? "" : DkPreferences.getInstance(context).getString("mAppid");
		DKGameSDK.onEvent(context, name, appId, 1, "");
	}
}
