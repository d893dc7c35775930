package com.bridetra.platform.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of connection that a game-plus request goes out on: "wifi", "mobile" or "none".
 */
public class ConnectionInfo {

	private final ConnectivityManager manager;

	public ConnectionInfo(Context context) {
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public String getConnectType(Context context) {
		NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
		if (active == null || !active.isConnected()) {
			return "none";
		}
		return active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
