package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the small values the SDK keeps between runs (login state, last login type,
 * config versions, announcement and promotion marks).
 */
public final class NetworkUtils {

    private static final String PREFS = "bdp_settings";

    private NetworkUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveLoginState(Context context, Boolean loggedIn) {
        prefs(context).edit().putBoolean("login_state", loggedIn).commit();
    }

    public static void saveLoginType(Context context, int type) {
        prefs(context).edit().putInt("login_type", type).commit();
    }

    /** The type of the last login, or -1 before any. */
    public static int readPlatformType(Context context) {
        return prefs(context).getInt("login_type", -1);
    }

    public static String getBasicConfigVersion(Context context) {
        return prefs(context).getString("basic_config_ver", null);
    }

    public static void setBasicConfigVersion(Context context, String version) {
        prefs(context).edit().putString("basic_config_ver", version).commit();
    }

    public static String getErrorVersion(Context context) {
        return prefs(context).getString("error_desc_ver", null);
    }

    public static void setErrorVersion(Context context, String version) {
        prefs(context).edit().putString("error_desc_ver", version).commit();
    }

    public static long getAnnouncementTime(Context context) {
        return prefs(context).getLong("announcement_time", 0L);
    }

    public static void setAnnouncementTime(Context context, long time) {
        prefs(context).edit().putLong("announcement_time", time).commit();
    }

    public static boolean getPromotionFlag(Context context) {
        return prefs(context).getBoolean("promotion_flag", false);
    }

    public static void setPromotionFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("promotion_flag", flag).commit();
    }
}
