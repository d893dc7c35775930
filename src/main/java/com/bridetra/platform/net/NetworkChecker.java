package com.bridetra.platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.DkPlatformManager;

/**
 * Whether a network is connected, through the given context or the platform's.
 */
public class NetworkChecker {

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(DkPlatformManager.getInstance().getContext());
	}

}
