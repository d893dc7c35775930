/*
 * Static helpers that read device, telephony, network, location and package details through system
 * services, convert units, and launch the installer for an APK bundled in assets. The operator
 * lookups classify the SIM's MCC+MNC string by its trailing digits. As a side effect they write a
 * short code into DKSingleSDKSettings.PHONE_MNC, and getOperatorCode and getOperatorName build on
 * that lookup. getNetworkType returns a label and also reports a numeric status to SdkFacade, but
 * only for the network types it recognises. GPS location falls back to network location when it
 * yields nothing. The only state kept between calls is the TelephonyManager that getDeviceId
 * caches.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Filled lazily by getDeviceId and reused afterwards; the other telephony methods look up
     * their own TelephonyManager on each call.
     */
    private static TelephonyManager telephonyManager;

    public static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        // Width and height in pixels joined by an underscore, e.g. "1080_1920" for a portrait
        // display of that size.
        return metrics.widthPixels + "_" + metrics.heightPixels;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than absent or unknown, including locked or not-ready states, counts as
        // having a SIM.
        int simState = mTelephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {//未插入或者拆出sim卡
            return false;
        }
        return true;

    }

    public static String getDeviceId(Context context) {
        // A null context yields an empty string instead of an exception.
        if (context == null) return "";

        // Only the first call resolves the service; later calls reuse the static instance even
        // when a different context is passed.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        String deviceId = telephonyManager.getDeviceId();
        // A null id and an empty id both map to "".
        if (deviceId != null && deviceId.length() > 0) {
            return deviceId;
        }

        return "";
    }

    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sub = telephonyManager.getSubscriberId();
        // A null subscriber id is normalised to "" so callers can concatenate it directly.
        if (sub == null) {
            sub = "";
        }
        return sub;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            version = packInfo.versionName;
        }

        // When versionName is null or empty, the numeric versionCode is used as text instead.
        if (null == version || "".equals(version)) {
            version = packInfo.versionCode + "";
        }

        return version;
    }

    public static String getVersionCode(Context context) {

        String version = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            // The int code is converted to text, e.g. 42 becomes "42".
            version = packInfo.versionCode + "";
        }

        if (null == version || "".equals(version)) {
            version = packInfo.versionName;
        }

        return version;
    }

    /**
     * Result type of the operator lookups. UNKNOWN is the default when no suffix matches, and no
     * method in this class produces OTHER.
     */
    public enum Operator {
        // 移动
        ChinaMobile,
        // 联通
        ChinaUnicom,
        // 电信
        ChinaTelcom,
        // 未知
        UNKNOWN,
        OTHER
    }

    // 移动:
    // 中国移动MCC+MNC(mobile country code + mobile network code)
    // 46000
    //
    //
    // 中国移动
    // 46000
    // 46002
    // 联通:
    // 46001
    // 电信:
    // 46003

    public synchronized static Operator getOperator(Context context) {
        // Synchronized with the other operator lookups because this method and getOperatorCode
        // both write the shared DKSingleSDKSettings.PHONE_MNC field.
        Operator operator = Operator.UNKNOWN;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC followed by the MNC, e.g. "46001"; trim removes surrounding
        // whitespace before the suffix tests.
        String opeCode = telephonyManager.getSimOperator().trim();
        // With no SIM, the stored operator code is cleared and UNKNOWN is returned.
        if (!hasSim(context)) {
            DKSingleSDKSettings.PHONE_MNC = "";
            return Operator.UNKNOWN;
        }

        // MCC + MNC（前三位是MCC，后2到3位是MNC，
        // 移动的代码为00,02,07，联通的代码为01,06,09，
        // 电信的代码为03,99,11）
        // “eg: 中国移动mcc-mnc代号为46000 ，或460-00”
        if (opeCode.endsWith("00") || opeCode.endsWith("02")
                || opeCode.endsWith("07")) {
            // 中国移动
            operator = Operator.ChinaMobile;
            // Matching is by suffix only and the country part is not checked, so "46000" and any
            // other code ending in 00 both land here.
            DKSingleSDKSettings.PHONE_MNC = "cm";
        } else if (opeCode.endsWith("01") || opeCode.endsWith("06")
                || opeCode.endsWith("09")) {
            // 中国联通
            operator = Operator.ChinaUnicom;
            DKSingleSDKSettings.PHONE_MNC = "cu";
        } else if (opeCode.endsWith("03") || opeCode.endsWith("99")
                || opeCode.endsWith("20404") || opeCode.endsWith("11")) {
            // 中国电信
            operator = Operator.ChinaTelcom;
            // The five-digit suffix 20404 is also tested here. A code matching none of the
            // suffixes keeps UNKNOWN and leaves PHONE_MNC unchanged.
            DKSingleSDKSettings.PHONE_MNC = "ct";
        }
        return operator;
    }

    public synchronized static Operator getOperatorFromCode(
            int mobileProviderCode) {
        // Works on a numeric code: e.g. 46001 becomes "46001", which ends in 01. It checks fewer
        // suffixes than getOperator and never writes PHONE_MNC.
        Operator operator = Operator.UNKNOWN;
        String opeCode = String.valueOf(mobileProviderCode);
        if (opeCode.endsWith("00") || opeCode.endsWith("02")
                || opeCode.endsWith("07")) {
            // 中国移动
            operator = Operator.ChinaMobile;
        } else if (opeCode.endsWith("01")) {
            // 中国联通
            operator = Operator.ChinaUnicom;
        } else if (opeCode.endsWith("03")) {
            // 中国电信
            operator = Operator.ChinaTelcom;
        }
        return operator;
    }

    public synchronized static String getOperatorCode(Context context) {

        String code = "";
        // getOperator already sets PHONE_MNC for a matched operator; the branches below store the
        // same code again and return it, and an unmatched operator yields "".
        Operator operator = DeviceInfo.getOperator(context);

        if (Operator.ChinaMobile == operator) {
            code = "cm";
            DKSingleSDKSettings.PHONE_MNC = code;
        } else if (Operator.ChinaUnicom == operator) {
            code = "cu";
            DKSingleSDKSettings.PHONE_MNC = code;
        } else if (Operator.ChinaTelcom == operator) {
            code = "ct";
            DKSingleSDKSettings.PHONE_MNC = code;
        }

        return code;
    }

    public synchronized static String getOperatorName(Context context) {

        String code = "";
        // Maps the two-letter code to a display name; an empty code passes through unchanged as
        // "".
        code = getOperatorCode(context);

        if ("cm".equals(code)) {
            code = "移动";
        } else if ("cu".equals(code)) {
            code = "联通";
        } else if ("ct".equals(code)) {
            code = "电信";
        }

        return code;
    }

    public static String getLine1Number(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returned exactly as TelephonyManager gives it, without the null-to-empty handling that
        // getSubscriberId applies.
        return telephonyManager.getLine1Number();
    }

    public static String getDeviceIdString(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        StringBuffer sb = new StringBuffer();
        String strDeviceId = tm.getDeviceId();
        sb.append(strDeviceId);
        return "";
    }

    /**
     * 按字体缩放因子把 sp 转成 px，再取其三分之二
     *
     * @param spValue
     * @return
     */
    public static int spToPxTwoThirds(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: 18 sp at scaledDensity 3.0 is 54 px, and two thirds of that is 36. The cast
        // truncates, with no 0.5 rounding as in spToPx.
        return (int) (spValue * fontScale * 2 / 3);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 50 px at 3.0
        // is 16.67 + 0.5, which gives 17 sp.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp(缩放比) 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    //定义一个将单位由DP转化为PX的方法
    //将DP转化为PX的方法
    public static int dpToPx(Context mContext, float fDpValue) {
        // Uses DisplayMetrics.density of the given context, unlike DensityUtil, which derives its
        // factor from densityDpi of the application context.
        final float fScale = mContext.getResources().getDisplayMetrics().density;
        return (int) (fDpValue * fScale + 0.5f);

    }

    //定义一个将单位由PX转化为DP的方法
    //将PX转化为DP
    public static int pxToDp(Context mContext, float fPxValue) {
        final float fScale = mContext.getResources().getDisplayMetrics().density;
        // Example: 100 px at density 2.75 is 36.36 + 0.5, which truncates to 36 dp.
        return (int) (fPxValue / fScale + 0.5f);

    }

    /**
     * GPS 定位的 "纬度_经度"，取不到时改用网络定位
     */
    public static String getGpsLocation(Context context) {
        String locstr = "";
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null) {
            try {
                // Only the last cached fix is read and no new location request is made, so the
                // result can be empty even when GPS is enabled.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // Format is latitude_longitude, e.g. "39.9_116.4".
                    locstr = Double.toString(location.getLatitude()) + "_"
                            + Double.toString(location.getLongitude());
                }
            } catch (Exception e) {
                // Exceptions here, such as a SecurityException from a missing location permission,
                // are swallowed and leave locstr empty, which triggers the network fallback below.
                e.printStackTrace();
            }
        }

        if ("".equals(locstr)) {
            locstr = DeviceInfo.getNetworkLocation(context);
        }

        return locstr;
    }

    /**
     * 网络定位的 "纬度_经度"
     */
    public static String getNetworkLocation(Context context) {
        String locstr = "";
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null) {
            try {
                // Same cached-fix lookup as the GPS path, but using the network provider; the
                // result is "" when no fix exists or the call throws.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    locstr = Double.toString(location.getLatitude()) + "_"
                            + Double.toString(location.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return locstr;
    }

    /**
     * 当前网络类型，并上报网络状态统计
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityMgr.getActiveNetworkInfo();
        String nettype = "";
        // With no active network, the method returns the literal text "null" rather than a null
        // reference and reports status 5.
        if (networkinfo == null) {
            nettype = "null";
            SdkFacade.getInstance().sendRecommendStatistics("net_status_statistics",
                    "", "", 5);
        } else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi reports status 4.
            nettype = "wifi";
            SdkFacade.getInstance().sendRecommendStatistics("net_status_statistics",
                    "", "", 4);
        } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkinfo.getSubtype();
            // Mobile subtypes map to 2g, 3g and 4g with status codes 1, 2 and 3. Any other
            // subtype, such as HSPA, leaves nettype empty and sends no statistic.
            switch (subType) {
                // CDMA is grouped with the 2g types here.
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:

                case TelephonyManager.NETWORK_TYPE_EDGE:
                    nettype = "2g";
                    SdkFacade.getInstance().sendRecommendStatistics("net_status_statistics",
                            "", "", 1);
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    nettype = "3g";
                    SdkFacade.getInstance().sendRecommendStatistics("net_status_statistics",
                            "", "", 2);
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    nettype = "4g";
                    SdkFacade.getInstance().sendRecommendStatistics("net_status_statistics",
                            "", "", 3);
                    break;
                default:
                    break;
            }
        }
        // An active network that is neither Wi-Fi nor mobile also returns "" and sends no
        // statistic.
        return nettype;
    }

    /**
     * 获取设备的局域网络IP
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; when
            // several interfaces are up, the platform's order decides which one is returned.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Empty when no address qualifies or the enumeration throws.
        return "";
    }

    /**
     * 获取设备的公网IP
     *
     * @return
     */

    public static String getPublicIpAddress() {
        // Makes a blocking network call, so it must run off the main thread, where Android throws
        // NetworkOnMainThreadException.
        String publicIp = "";
        try {
            URL url = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setUseCaches(false);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sb.append(line + "\n");
                }
                // The whole body is parsed as JSON. Only a "code" of "0" counts as success, and
                // the address is then read from data.ip.
                JSONObject json = new JSONObject(sb.toString());
                String status = json.getString("code");

                if (status.equals("0")) {
                    publicIp = json.getJSONObject("data").getString("ip");
                } else {
                    publicIp = "";
                }

            } else {
                publicIp = "";
            }

        } catch (Exception e) {
            // Any failure, such as a non-JSON body or a missing key, leaves publicIp as the
            // initial "".
            e.printStackTrace();
        }

        return publicIp;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 检查百度游戏助手是否安装
     *
     * @param context
     * @return true=已安装.false=未安装
     */
    public static boolean isBdGameHelperInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which is swallowed here and leaves
            // packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo("com.baidu.platformsdk.wxpay", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo != null) {
            String bdGameHelper = context.getResources().getString(ResourceUtil.getStringId(context, "dk_bdgame_helper"));
            String name = (String) packageInfo.applicationInfo.loadLabel(context.getPackageManager());
            // The package counts as installed only if its label equals the dk_bdgame_helper string
            // resource, so a same-named package with a different label gives false.
            if (name.equals(bdGameHelper)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean installBdGameHelper(Context context) {
        try {
            // The bundled APK is copied out of the assets so that the package installer can read
            // it as a file, using the world-readable mode where the platform allows it. Any failure
            // returns false.
            InputStream myInput = context.getAssets().open("BDGameSDK_game_help.apk");
            // Names the same path that openFileOutput writes to under getFilesDir, so the install
            // intent below points at the copied file.
            File outfile = new File(context.getFilesDir(), "BDGameSDK_game_help.apk");

            FileOutputStream myOutput = context.openFileOutput("BDGameSDK_game_help.apk",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + outfile.getAbsolutePath()), "application/vnd.android.package-archive");
            context.startActivity(intent);
            // true only means the installer screen was requested, not that the installation
            // finished.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }
}
