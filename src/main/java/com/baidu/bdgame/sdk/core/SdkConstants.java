/*
 * Holds SDK-wide settings as static fields: platform domain, environment, user token and name, and
 * service URLs. The static block sets the active primary and fallback call URLs to their defaults.
 * setUrls replaces both URLs together, resetUrls restores the defaults, and reset also clears the
 * token and user name and restores the starting domain and environment.
 */
package com.baidu.bdgame.sdk.core;

import com.baidu.platformsdk.BDPlatformSetting;

import java.util.Locale;

public final class SdkConstants {
    public static BDPlatformSetting.Domain domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;

    public static final String sdkVersion = "3.2.0";
    public static boolean debugMode = false;
    public static final boolean strictChecks = false;
    public static final int sdkBuildCode = 0;
    public static int environment = 0;
    public static final Locale defaultLocale = Locale.US;

    public static String dkToken;

    public static String dkUserName;

    /**
     * Volatile, so a thread reading this after setUrls runs on another thread sees the new value.
     * The two URLs are written separately, so a reader may see one new and one old.
     */
    public static volatile String activeApiUrl;

    public static volatile String activeFallbackUrl;

    public static String passwordUrlBaidu;

    public static String securityUrlBaidu;

    public static String resetPasswordUrl91;

    /** 默认是true */
    public static boolean enabled = true;

    public static final String DEFAULT_CALL_URL = "http://sdkapi.example/call.ashx";

    public static final String FALLBACK_CALL_URL = "http://sdkapi.example/call.ashx";

    private SdkConstants() {
    }

    /**
     * Kept apart from the active URLs: reset and setUrls never change it.
     */
    public static String apiUrl = DEFAULT_CALL_URL;

    public static String payCenterUrl = FALLBACK_CALL_URL;

    public static String userActionUrl = "http://useraction.sdkapi.example/call.ashx";

    static {
        activeApiUrl = DEFAULT_CALL_URL;
        activeFallbackUrl = FALLBACK_CALL_URL;
        passwordUrlBaidu = "http://passport.example/wp/wappassword?adapter=3&skin=";
        securityUrlBaidu = "http://passport.example/wp/security?adapter=3&skin=";
        resetPasswordUrl91 = "http://pay.example/storemobile/SDKV3/PayPwd/reSet.shtml?AccessToken=";
    }

    /**
     * debugMode and enabled keep their current values.
     */
    public static void reset() {
        domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;
        environment = 0;
        dkToken = null;
        dkUserName = null;
        resetUrls();
    }

    public static void resetUrls() {
        setUrls(DEFAULT_CALL_URL, FALLBACK_CALL_URL);
    }

    /**
     * No null check: a null argument is stored as it is.
     */
    public static void setUrls(String primary, String fallback) {
        activeApiUrl = primary;
        activeFallbackUrl = fallback;
    }

}
