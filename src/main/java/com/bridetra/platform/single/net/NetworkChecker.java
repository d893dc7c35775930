package com.bridetra.platform.single.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.single.launch.PlatformApiImpl;

/**
 * Tells whether the phone is online, through the SDK's app context.
 */
public class NetworkChecker {

	/** True when a network is connected; false as well before the SDK has its context. */
	public static boolean isConnected() {
		Context context = PlatformApiImpl.getInstance().getAppContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
