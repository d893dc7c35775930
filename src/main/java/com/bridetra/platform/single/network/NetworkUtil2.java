/*
 * Reports the device's current connection through ConnectivityManager. It can tell whether any
 * network is available, give a ConnectType or short name for Wi-Fi, WAP or plain mobile data, and
 * give a 2g/3g/4g class. The first three methods use one context taken from the PlatformApiImpl
 * singleton when the class loads; getNetworkClass takes its context as an argument. Each method
 * returns a default (false, NONE_Connect, an empty string or unknow) when the context or the
 * active network info is missing.
 */
package com.bridetra.platform.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.bridetra.platform.single.launch.PlatformApiImpl;

public final class NetworkUtil2
{

	/**
	 * Read once at class initialization; if the platform instance has no context at that moment,
	 * this stays null and the methods that use it keep returning their defaults.
	 */
	private static Context	appContext						= PlatformApiImpl.getInstance()
																	.getAppContext();

	public enum ConnectType
	{
		NONE_Connect, NET_Connect, WAP_ChinaMobile_Connect, WAP_ChinaUnicom_Connect, WAP_ChinaTelecom_Connect, WIFI_Connect
	}

	public static boolean isNetworkAvailable()
	{
		if (appContext == null)
		{
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable())
		{
			return true;
		}
		return false;
	}

	/**
	 * Decision path: a type name of WIFI gives WIFI_Connect. For MOBILE with an APN containing
	 * lower-case wap, cmwap, uniwap or 3gwap, and ctwap map to their carrier WAP types, and any
	 * other APN maps to NET_Connect. Any other type name leaves NONE_Connect.
	 */
	public static ConnectType getNetworkType()
	{

		ConnectType connType = ConnectType.NONE_Connect;
		if (appContext == null)
		{
			return connType;
		}
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
			{

				String typeName = ni.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI"))
				{
					connType = ConnectType.WIFI_Connect;

				}
				else if (typeName.equalsIgnoreCase("MOBILE"))
				{

					String apn = ni.getExtraInfo();
					// The match is case-sensitive, so an APN of cmnet, or CMWAP in upper case,
					// lacks wap and falls to NET_Connect.
					if (apn != null && apn.indexOf("wap") > -1)
					{
						if (apn.equals("cmwap"))
						{
							connType = ConnectType.WAP_ChinaMobile_Connect;

						}
						else if (apn.equals("uniwap") || apn.equals("3gwap"))
						{
							connType = ConnectType.WAP_ChinaUnicom_Connect;
						}
						else if (apn.equals("ctwap"))
						{
							connType = ConnectType.WAP_ChinaTelecom_Connect;
						}
						else
						{
							connType = ConnectType.NET_Connect;
						}
					}
					else
					{
						connType = ConnectType.NET_Connect;
					}
				}
			}
		}
		return connType;
	}

	/**
	 * Same decision path as getNetworkType but as a string; 3gwap is reported as uniwap. An empty
	 * string means no context, no active network, or a type other than WIFI or MOBILE.
	 */
	public static String getNetworkTypeName()
	{

		String connType = "";
		if (appContext == null)
		{
			return connType;
		}
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
			{
				String typeName = ni.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI"))
				{
					connType = "wifi";

				}
				else if (typeName.equalsIgnoreCase("MOBILE"))
				{

					String apn = ni.getExtraInfo();
					if (apn != null && apn.indexOf("wap") > -1)
					{
						if (apn.equals("cmwap"))
						{
							connType = "cmwap";

						}
						else if (apn.equals("uniwap") || apn.equals("3gwap"))
						{
							connType = "uniwap";
						}
						else if (apn.equals("ctwap"))
						{
							connType = "ctwap";
						}
						else
						{
							connType = "net";
						}
					}
					else
					{
						connType = "net";
					}
				}
			}
		}
		return connType;

	}

	public static String getNetworkClass(Context context)
	{
		if (context == null)
		{
			return "unknow";
		}
		ConnectivityManager conectMng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == conectMng)
		{
			return "unknow";
		}

		NetworkInfo acNetInfo = conectMng.getActiveNetworkInfo();
		// Returns unknow before any type check when no network is active or it is not available.
		if (null == acNetInfo || !acNetInfo.isAvailable())
		{
			return "unknow";
		}

		// Wi-Fi is checked first and wins even while it is only CONNECTING.
		NetworkInfo wiInfo = conectMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != wiInfo)
		{
			NetworkInfo.State st = wiInfo.getState();
			if ((st != null)
					&& (st == NetworkInfo.State.CONNECTED || st == NetworkInfo.State.CONNECTING))
			{
				return "wifi";
			}
		}

		NetworkInfo mbInfo = conectMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (null != mbInfo)
		{
			NetworkInfo.State state = mbInfo.getState();
			String subtypeName = mbInfo.getSubtypeName();
			if ((null != state)
					&& (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING))
			{
				// The subtype comes from the active network, while the state tested above comes
				// from the mobile network info.
				switch (acNetInfo.getSubtype())
				{
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "4g";

				case TelephonyManager.NETWORK_TYPE_GPRS:
					return "2g";
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return "2g";
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return "2g";

				case TelephonyManager.NETWORK_TYPE_EDGE:
					return "2g";
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "2g";

				// count as 3g

				case TelephonyManager.NETWORK_TYPE_UMTS:
					return "3g";

				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return "3g";

				case TelephonyManager.NETWORK_TYPE_HSPA:
					return "3g";

				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return "3g";

				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return "3g";
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return "3g";
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return "3g";
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return "3g";
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return "3g";
				// Subtypes not listed fall back to the mobile subtype name; for example, a name of
				// WCDMA in any case gives 3g.
				default:
					if (subtypeName.equalsIgnoreCase("TD-SCDMA")
							|| subtypeName.equalsIgnoreCase("WCDMA")
							|| subtypeName.equalsIgnoreCase("CDMA2000"))
					{
						return "3g";
					}
					else
					{
						return "unknow";
					}
				}
			}
		}
		// Reached when the mobile info is missing or neither connected nor connecting.
		return "unknow";
	}
}
