/*
 * Reports the device's current connectivity from the Android ConnectivityManager in three forms: a
 * ConnectType value, a matching short name, and a mobile generation label. The first two read the
 * application context captured when the class loads and follow the same path over the active
 * network's type name and extra info. getNetworkType instead takes a caller-supplied Context and
 * reads the active network's subtype. On a missing context or active network, each method returns
 * a default (false, NONE_Connect, the empty string or "unknow") rather than throwing.
 */
package com.bridetra.platform.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.launch.PlatformApiImpl;

final public class NetworkUtils {
    /**
     * Read once at class initialization and never reassigned, so if no context exists at that
     * moment it stays null and every method that uses it returns its default.
     */
    private static Context appContext = PlatformApiImpl.getInstance().getAppContext();

    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }

        ConnectivityManager connectManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that also reports itself available; a network that is present
        // but unavailable yields false.
        if ((connectManager.getActiveNetworkInfo() != null) && (connectManager.getActiveNetworkInfo().isAvailable())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wi-Fi is matched by type name first; a mobile network is split by its extra info, and any
     * other type stays NONE_Connect. For example "cmwap" gives WAP_ChinaMobile_Connect, "cmnet"
     * has no "wap" and gives NET_Connect, and "CMWAP" also gives NET_Connect because both indexOf
     * and equals are case-sensitive.
     */
    public static ConnectType getConnectType() {
        ConnectType result = ConnectType.NONE_Connect;
        if (appContext == null) {
            return result;
        }
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            //获取当前活动的网络信息
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                String name = info.getTypeName();
                if (name.equalsIgnoreCase("WIFI")) {
                    result = ConnectType.WIFI_Connect;
                } else if (name.equalsIgnoreCase("MOBILE")) {
                    String iNfo = info.getExtraInfo();

                    // A null extra info counts as having no "wap" marker, so it falls through to
                    // NET_Connect instead of throwing.
                    int index = iNfo == null ? -1 : iNfo.indexOf("wap");

                    // Containing "wap" is not enough: only the exact names below map to a WAP_*
                    // constant, so a value like "xwap" still ends as NET_Connect.
                    if (index > -1) {
                        if (iNfo.equals("cmwap")) {
                            result = ConnectType.WAP_ChinaMobile_Connect;
                        } else if (iNfo.equals("uniwap") || iNfo.equals("3gwap")) {
                            result = ConnectType.WAP_ChinaUnicom_Connect;
                        } else if (iNfo.equals("ctwap")) {
                            result = ConnectType.WAP_ChinaTelecom_Connect;
                        } else {
                            result = ConnectType.NET_Connect;
                        }
                    } else {
                        result = ConnectType.NET_Connect;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Follows the same branches as getConnectType but returns strings: "3gwap" reports as
     * "uniwap", and a missing or non-Wi-Fi, non-mobile network gives the empty string. The two
     * methods share no code, so they agree only while their branches are kept identical.
     */
    public static String getConnectTypeName() {
        String result = "";
        if (appContext == null) {
            return result;
        }
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            //获取当前活动的网络信息
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                String name = info.getTypeName();
                if (name.equalsIgnoreCase("WIFI")) {
                    result = "wifi";
                } else if (name.equalsIgnoreCase("MOBILE")) {
                    String iNfo = info.getExtraInfo();

                    int index = iNfo == null ? -1 : iNfo.indexOf("wap");

                    if (index > -1) {
                        if (iNfo.equals("cmwap")) {
                            result = "cmwap";
                        } else if (iNfo.equals("uniwap") || iNfo.equals("3gwap")) {
                            result = "uniwap";
                        } else if (iNfo.equals("ctwap")) {
                            result = "ctwap";
                        } else {
                            result = "net";
                        }
                    } else {
                        result = "net";
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取当前网络类型
     *
     * @return "wifi"、"2g"、"3g"、"4g" 或 "unknow"
     */
    public static String getNetworkType(Context ctx) {
        // Unlike the two methods above, this one uses the context passed in, not the stored one.
        if (null == ctx) {
            return "unknow";
        }

        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return "unknow";
        }

        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return "unknow";
        }

        // wifi
        NetworkInfo wifiNi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi that is connected or still connecting is checked before mobile, so a device with
        // both reports "wifi".
        if (null != wifiNi) {
            State state = wifiNi.getState();
            if (null != state
                    && (state == State.CONNECTED || state == State.CONNECTING)) {
                return "wifi";
            }
        }
        // mobile network
        NetworkInfo mobileNi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (null != mobileNi) {
            State state = mobileNi.getState();
            String subType = mobileNi.getSubtypeName();
            if (null != state
                    && ((state == State.CONNECTED) || (state == State.CONNECTING))) {
                // The generation comes from the active network's subtype, while the
                // connected-or-connecting gate above comes from the mobile network's own state.
                int network_type = networkinfo.getSubtype();

                switch (network_type) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 3;
                        break;
                    default:
                        // Subtypes not listed fall back to the mobile network's subtype name,
                        // matched case-insensitively; for example an unlisted subtype named
                        // "TD-SCDMA" still counts as 3G, and any other name gives 0.
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) {
                            netType = 2;
                        } else {
                            netType = 0;
                        }
                }
                // Maps 1, 2 and 3 to "2g", "3g" and "4g", and 0 to "unknow"; for example LTE sets
                // 3 and returns "4g".
                return netType == 1 ? "2g" : netType == 2 ? "3g" : netType == 3 ? "4g" : "unknow";
            }
        }
        return "unknow";
    }

    /**
     * Result of getConnectType; NONE_Connect covers a missing context, no active network, and a
     * network that is neither Wi-Fi nor mobile.
     */
    public enum ConnectType {
        NONE_Connect,
        NET_Connect,
        WAP_ChinaMobile_Connect,
        WAP_ChinaUnicom_Connect,
        WAP_ChinaTelecom_Connect,
        WIFI_Connect
    }

}
