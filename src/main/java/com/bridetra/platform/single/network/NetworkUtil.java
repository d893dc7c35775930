/*
 * Answers connectivity questions through Android's ConnectivityManager: whether the active network
 * is available, whether it is Wi-Fi, and what kind of link it is. The no-argument methods use the
 * context cached from AppConfig; the Context-taking ones use the caller's and treat null as no
 * network. getNetworkType and getNetworkTypeName classify a link the same way, as an enum and as a
 * short name, so they must change together.
 */
package com.bridetra.platform.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.single.service.AppConfig;

public final class NetworkUtil {

	/**
	 * Read when the class is first loaded, and again by a query while it is null, so a context
	 * that AppConfig gets later is seen; with none every query reports no network.
	 */
	private static Context context = AppConfig.getInstance().getContext();

	public static boolean isNetworkAvailable() {
		if (context == null && (context = AppConfig.getInstance().getContext()) == null) {
			return false;
		}

		ConnectivityManager mManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as unavailable; otherwise the network's own isAvailable flag
		// decides.
		if (mManager.getActiveNetworkInfo() != null
				&& mManager.getActiveNetworkInfo().isAvailable()) {
			return true;
		}
		return false;

	}

	/**
	 * 立即检测网络类型
	 */
	public static NetworkType getNetworkType() {
		// Stays NONE_Connect with no context, manager or active network, and also for an active
		// network whose type name is neither WIFI nor MOBILE.
		NetworkType mNetworkType = NetworkType.NONE_Connect;
		if (context == null && (context = AppConfig.getInstance().getContext()) == null) {
			return mNetworkType;
		}

		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = null;
		if (mConnectivityManager != null) {
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		}

		if (mNetworkInfo != null) {
			String mTypeName = mNetworkInfo.getTypeName();
			if (mTypeName.equalsIgnoreCase("WIFI")) {
				mNetworkType = NetworkType.WIFI_Connect;
			} else if (mTypeName.equalsIgnoreCase("MOBILE")) {
				String proxyHost = mNetworkInfo.getExtraInfo();

				// On a mobile link, a null extra info or one without "wap" gives NET_Connect; one
				// with "wap" is mapped only on an exact name, for example "3gwap" gives
				// WAP_ChinaUnicom_Connect, and an unlisted wap name also gives NET_Connect.
				if (proxyHost != null && proxyHost.indexOf("wap") > -1) {
					if (proxyHost.equals("cmwap")) {
						mNetworkType = NetworkType.WAP_ChinaMobile_Connect;
					} else if (proxyHost.equals("uniwap")
							|| proxyHost.equals("3gwap")) {
						mNetworkType = NetworkType.WAP_ChinaUnicom_Connect;
					} else if (proxyHost.equals("ctwap")) {
						mNetworkType = NetworkType.WAP_ChinaTelecom_Connect;
					} else {
						mNetworkType = NetworkType.NET_Connect;
					}
				} else {
					mNetworkType = NetworkType.NET_Connect;
				}
			}
		}
		return mNetworkType;
	}





	/**
	 * 立即检测网络类型名称
	 */
	public static String getNetworkTypeName() {
		// The empty string is returned for no context, no active network, or a type other than
		// WIFI or MOBILE.
		String proxyHost = "";
		if (context == null && (context = AppConfig.getInstance().getContext()) == null) {
			return proxyHost;
		}

		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = null;
		if (mConnectivityManager != null) {
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		}

		if (mNetworkInfo != null) {
			String mTypeName = mNetworkInfo.getTypeName();
			if (mTypeName.equalsIgnoreCase("WIFI")) {
				proxyHost = "wifi";
			} else if (mTypeName.equalsIgnoreCase("MOBILE")) {
				// Every mobile branch below overwrites this value, so the result is always "wifi",
				// "cmwap", "uniwap" (also for "3gwap"), "ctwap", "net" or the empty string.
				proxyHost = mNetworkInfo.getExtraInfo();

				if (proxyHost != null && proxyHost.indexOf("wap") > -1) {
					if (proxyHost.equals("cmwap")) {
						proxyHost = "cmwap";
					} else if (proxyHost.equals("uniwap") || proxyHost.equals("3gwap")) {
						proxyHost = "uniwap";
					} else if (proxyHost.equals("ctwap")) {
						proxyHost = "ctwap";
					} else {
						proxyHost = "net";
					}
				} else {
					proxyHost = "net";
				}
			}
		}
		return proxyHost;
	}




	/**
	 * The same check with the caller's context: the active network is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context or missing service gives a null manager, so the method returns false
		// instead of throwing.
		ConnectivityManager manager = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * The active network is Wi-Fi.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Both a connected state and the Wi-Fi type are required, so a Wi-Fi network still
		// connecting gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// The names that the other versions of the SDK call the same checks by.

	public static boolean isAvailable() {
		return isNetworkAvailable();
	}

	public static boolean isConnected() {
		return isNetworkAvailable();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifi(Context context) {
		return isWifiConnected(context);
	}

	/**
	 * wap上网类型Enum
	 * 
	 */
	public enum NetworkType {
		NONE_Connect, // 未连接网络
		NET_Connect, // 连接网络
		WAP_ChinaMobile_Connect, // wap 移动
		WAP_ChinaUnicom_Connect, // wap 联通
		WAP_ChinaTelecom_Connect, // wap 电信
		WIFI_Connect, // wifi
		;
	}
}
