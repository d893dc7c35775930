package com.bridetra.platform.single.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Reports the SDK's own UI events (cashier opened or closed, exit dialog buttons ...) to the
 * statistics service.
 */
public class MTAReportUtil {

	private static MTAReportUtil instance;

	private final Context context;

	private MTAReportUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MTAReportUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MTAReportUtil(context);
		}
		return instance;
	}

	/** Tells the statistics service the key it reports under and the game's channel; the version is not reported. */
	public void initMtaConfig(String channel, String appKey, String version) {
		StatService.setAppKey(appKey);
		StatService.setAppChannel(channel);
	}

	/** Counts one event of this name. */
	public void reportKVEvent(String event) {
		StatService.onEvent(context, event, "");
	}
}
