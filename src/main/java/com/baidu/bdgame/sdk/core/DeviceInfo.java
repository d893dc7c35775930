/*
 * Reads device, SIM, network and display facts from Android system services, and turns screen
 * metrics into an orientation flag, a content width and dip/pixel conversions. Every method is
 * static and takes a Context for each lookup, with no shared mutable state between calls.
 * getContentWidth builds on getScreenWidth and getScreenOrientation. getDeviceModel uses
 * readPhoneTypeFromFile, which in the debug domain can replace Build.MODEL with a value read from
 * an XML file in storage.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.platformsdk.BDPlatformSetting;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import com.bridetra.platform.single.util.ResourceUtil;

@SuppressWarnings("deprecation")
public class DeviceInfo {
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public static String getSimSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Returns an empty string when the Wi-Fi service or its connection info is null; otherwise
     * returns whatever the connection info reports.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return "";
        }
        return info.getMacAddress();
    }
    public static String getSimSerialNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    /**
     *
     * @param context
     * @return 0 when the screen is taller than wide, otherwise 1
     */
    public static int getScreenOrientation(Context context) {
        // Starts at 1, so a square screen, where height equals width, counts as landscape.
        int orientation = 1;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (height > width) {
            orientation = 0;
        }
        return orientation;
    }

    /**
     * The width of the SDK's dialogs: in landscape the screen's width less the side padding, in
     * portrait the screen's width.
     */
    public static int getContentWidth(Context context) {
        int width = getScreenWidth(context);
        // Orientation 1 means width is at least height; the padding dimen is subtracted once for
        // each side.
        if (getScreenOrientation(context) == 1) {
            width -= context.getResources().getDimensionPixelSize(
                    ResourceUtil.getDimenId(context, "bdp_account_activity_land_padding")) * 2;
        }
        return width;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 3 dip at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) (dip * scale + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dip.
        return (int) (px / scale + 0.5f);
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getMccFromSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            try {
                // The first three characters are parsed and reprinted, which drops leading zeros:
                // "46000" gives "460", while "00101" gives "1". A non-numeric prefix, or a code
                // shorter than three characters, throws and falls through to the empty string.
                return String.valueOf(Integer.parseInt(operator.substring(0, 3)));
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static String getMncFromSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            try {
                // Everything after the third character is parsed, so "46000" yields "0" because
                // "00" parses to zero. A three-character code leaves an empty substring, which
                // fails to parse and returns "".
                int value = Integer.parseInt(operator.substring(3));
                // Values that print with more than three digits return the empty string instead.
                if (String.valueOf(value).length() > 3) {
                    return "";
                }
                return String.valueOf(value);
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static String getDeviceModel(Context context) {
        // when using test environment, try to get device model from local config file
        if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            String phoneType = readPhoneTypeFromFile();
            // A null or empty result falls back to Build.MODEL. This covers storage being
            // unavailable and parse failures.
            if (!TextUtils.isEmpty(phoneType)) {
                return phoneType;
            }
        }
        return Build.MODEL;
    }

    private static String readPhoneTypeFromFile() {
        if (!StorageUtil.isStorageAvailable()) {
            return null;
        }
        StringBuilder sb = new StringBuilder(StorageUtil.getStorageRoot());
        sb.append(File.separator).append("bd_phone_type.xml");
        File file = new File(sb.toString());
        try {
           // Reads the value tagged BDPhonetype. XML or I/O failures return null, so the caller
           // falls back to Build.MODEL.
           return PhoneTypeParser.parsePhoneType(file, "BDPhonetype");
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
