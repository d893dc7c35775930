package com.bridetra.game;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The game statistics and channel SDK: it keeps the game's keys, channel and version per app
 * key, and counts the events reported while statistics are on. Counts stay in this process.
 */
public class DKGameSDK {
	private static final Map<String, String> channels = new HashMap<String, String>();
	private static final Map<String, String> versions = new HashMap<String, String>();
	private static final Map<String, Integer> events = new HashMap<String, Integer>();
	private static boolean on = false;

	public static synchronized void init(Context context, String appKey) {
		if (!channels.containsKey(appKey)) {
			channels.put(appKey, "");
		}
	}

	public static synchronized void setAppChannel(Context context, String channel, boolean overwrite, String appKey) {
		if (overwrite || !channels.containsKey(appKey) || "".equals(channels.get(appKey))) {
			channels.put(appKey, channel);
		}
	}

	public static synchronized void setAppVersionName(String versionName, String appKey) {
		versions.put(appKey, versionName);
	}

	public static synchronized void setOn(Context context, String appKey) {
		on = channels.containsKey(appKey);
	}

	/**
	 * Counts the event (under its id and label) while statistics are on.
	 */
	public static synchronized void onEvent(Context context, String eventId, String label, int count, String extra) {
		if (!on) {
			return;
		}
		String key = eventId + "|" + label;
		Integer old = events.get(key);
		events.put(key, (old == null ? 0 : old) + count);
		Log.d("DKGameSDK", "event " + key + " " + count);
	}

	/**
	 * A screen of the game comes to the front (BDGameSDK's screens and ActivityAnalytics): counted
	 * as the app key's resume.
	 */
	public static synchronized void onResume(Context context, String appKey) {
		onEvent(context, "resume", appKey, 1, null);
	}

	public static synchronized void onPause(Context context, String appKey) {
		onEvent(context, "pause", appKey, 1, null);
	}
}
