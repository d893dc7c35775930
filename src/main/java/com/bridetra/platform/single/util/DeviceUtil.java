/*
 * Derives device identifiers from the IMEI and Android ID and provides screen size, orientation
 * and density conversions. getDeviceId hashes those two values once per process, while
 * getBidsDeviceId persists them in the "bids" preferences and mixes in the current time.
 * getBaiduDeviceId looks for a stored ID in PreferenceUtil, then in an AES-encrypted,
 * Base64-encoded file on external storage keyed by IMEI. Only when both miss does it create a
 * random ID, which it saves back to both places. getDeviceInfo joins that ID with the reversed
 * IMEI.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.android.bba.common.security.AESUtil;
import com.baidu.android.bba.common.security.Base64;
import com.baidu.android.bba.common.util.Util;
import com.bridetra.platform.util.HashUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public final class DeviceUtil {
    private static final String BIDS_PREFS_NAME = "bids";
    private static final String DEVICE_ID_TAG = "DeviceId";
    private static final String KEY_ANDROID_ID = "a";
    private static final String KEY_DEVICE_ID = "i";
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT = 0;
    /**
     * Filled by the first getDeviceId call and never reset.
     */
    private static String cachedDeviceId = null;

    private DeviceUtil() {
    }

    /**
     * Computes the ID once per process and caches it in a static field; later calls ignore the
     * context. Missing IMEI or Android ID count as empty strings, so the hash input is "com.bridetra"
     * followed by whatever values are present.
     */
    public static String getDeviceId(Context context) {
        if (cachedDeviceId == null) {
            String imei = getImei(context);
            String androidId = getAndroidId(context);
            cachedDeviceId = HashUtil.md5Hex(("com.bridetra" + imei + androidId).getBytes(), true);
        }
        return cachedDeviceId;
    }

    public static String getBidsDeviceId(Context context) {
        // The IMEI and Android ID are saved under keys "i" and "a" on the first call and read back
        // afterwards, so later device changes do not alter this ID's inputs. Because getImei and
        // getAndroidId return "" rather than null, a stored empty string also counts as already
        // saved.
        SharedPreferences sp = context.getSharedPreferences(BIDS_PREFS_NAME, 0);
        String imei = sp.getString(KEY_DEVICE_ID, null);
        if (imei == null) {
            imei = getImei(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_DEVICE_ID, imei);
            editor.commit();
        }
        String androidId = sp.getString(KEY_ANDROID_ID, null);
        if (androidId == null) {
            androidId = getAndroidId(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_ANDROID_ID, androidId);
            editor.commit();
        }
        // The current time goes into the hash, so every call returns a new value; the ID cached
        // by getDeviceId is left as it is.
        long currentTimestamp = System.currentTimeMillis();
        return HashUtil.md5Hex((currentTimestamp + imei + androidId)
                .getBytes(), true);
    }

    /**
     * Returns "" when there is no telephony service, when the read throws SecurityException, or
     * when the service gives null or an empty value, so the result is never null.
     */
    private static String getImei(Context context) {
        String imei = "";
        TelephonyManager telephoneManager = (TelephonyManager) context
                .getSystemService("phone");
        if (telephoneManager != null) {
            try {
                imei = telephoneManager.getDeviceId();
            } catch (SecurityException e) {
                Log.e("DeviceId", "TelephonyManager.getDeviceId failed", e);
                imei = "";
            }
            if (TextUtils.isEmpty(imei))
                imei = "";
        }
        return imei;
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        // Reads Settings.Secure "android_id"; a null or empty result becomes "".
        androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (TextUtils.isEmpty(androidId))
            androidId = "";
        return androidId;
    }

    public static int getScreenOrientation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height greater than width means portrait, and a square screen counts as landscape. For a
        // 1080x1920 screen, 1920 > 1080 gives ORIENTATION_PORTRAIT (0).
        return metrics.heightPixels > metrics.widthPixels ? ORIENTATION_PORTRAIT
                : ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }


    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }


    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer. For
        // example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, so 26 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int pxToDip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 2.625 gives 38.10 + 0.5, so 38 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String getBaiduDeviceId(Context ctx) {
        boolean toUseAndroidID = false;
        String imei = "";
        String CUID_KEY = null;
        PreferenceUtil pu = PreferenceUtil.getInstance(ctx);
        // The IMEI is read from PreferenceUtil key "bd_setting_i", taken from the device if
        // absent, and always written back. Any exception in this block switches to the
        // Android-ID-only path below.
        try {
            imei = pu.getString("bd_setting_i");
            if (imei == null) {
                imei = DeviceUtil.getImei(ctx);
            }
            pu.putString("bd_setting_i", imei);
        } catch (Exception e) {
            Log.e("DeviceId", "Settings.System.getString or putString failed",
                    e);
            toUseAndroidID = true;
        }
        String androidID = getAndroidId(ctx);
        String cuid = "";

        // In the fallback path the ID is the Util.toMd5 hash of "com.baidu" plus the Android ID,
        // returned without being stored anywhere.
        if (toUseAndroidID) {
            String forSign = "com.baidu" + androidID;
            cuid = Util.toMd5(forSign.getBytes(), true);
            return cuid;
        }

        // Lookup order is the fixed key "com.baidu.deviceid", then a key made by hashing
        // "com.baidu" plus IMEI plus Android ID, then the external file, then a new random value.
        // A hit is copied into the stores that missed.
        cuid = pu.getString("com.baidu.deviceid");
        if (TextUtils.isEmpty(cuid)) {
            CUID_KEY = "com.baidu" + imei + androidID;
            CUID_KEY = Util.toMd5(CUID_KEY.getBytes(), true);
            cuid = pu.getString(CUID_KEY);
            if (!TextUtils.isEmpty(cuid)) {
                pu.putString("com.baidu.deviceid", cuid);
                writeCuidFile(imei, cuid);
            }
        }

        // CUID_KEY is still null only when the first lookup succeeded, and in that case this
        // branch and the next are skipped, so both use the derived key.
        if (TextUtils.isEmpty(cuid)) {
            cuid = readCuidFile(imei);
            if (!TextUtils.isEmpty(cuid)) {
                pu.putString(CUID_KEY, cuid);
                pu.putString("com.baidu.deviceid", cuid);
            }
        }
        if (TextUtils.isEmpty(cuid)) {
            // A new ID hashes the IMEI, Android ID and a random UUID, so equal inputs on two
            // devices still give different IDs. It is then saved under both keys and in the file.
            UUID uuid = UUID.randomUUID();
            String uid = uuid.toString();
            String forSign = imei + androidID + uid;
            cuid = Util.toMd5(forSign.getBytes(), true);
            pu.putString(CUID_KEY, cuid);
            pu.putString("com.baidu.deviceid", cuid);
            writeCuidFile(imei, cuid);
        }

        return cuid;
    }

    /**
     * Returns "" when the IMEI is empty, when the file is missing or unreadable, or on any
     * decryption or format error, since every exception is caught. Lines are joined with "\r\n"
     * before Base64 decoding.
     */
    private static String readCuidFile(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        String cuid = "";
        final String CUID_FILE_PATH = "baidu/.cuid";
        final String SEED = "YOUR_AES_KEY_16B";
        FileReader reader = null;

        File targetFile = new File(Environment.getExternalStorageDirectory(), CUID_FILE_PATH);
        try {
            reader = new FileReader(targetFile);
            BufferedReader br = new BufferedReader(reader);

            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
            br.close();

            // The same SEED constant is passed as both of AESUtil's first two arguments here and
            // in writeCuidFile, so reading and writing use identical parameters.
            byte[] b = AESUtil.decrypt(SEED, SEED, Base64
                    .decode(sb.toString().getBytes()));

            String content = new String(b);

            String[] arr = content.split("=");
            // The decrypted text must split into exactly two parts with a matching IMEI.
            // "12345=abc" yields "abc" for IMEI "12345", while a different IMEI or an ID
            // containing another "=" yields "".
            if (arr != null && arr.length == 2 && imei.equals(arr[0])) {
                cuid = arr[1];
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {

        }
        return cuid;
    }

    private static void writeCuidFile(String imei, String cuid) {
        // Nothing is written without an IMEI, because readCuidFile matches entries by it.
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        final String CUID_FILE_PATH = "baidu/.cuid";
        final String SEED = "YOUR_AES_KEY_16B";
        StringBuilder sb = new StringBuilder();
        sb.append(imei).append("=").append(cuid);

        String content = sb.toString();
        File targetFile = new File(Environment.getExternalStorageDirectory(),
                CUID_FILE_PATH);
        try {

            // Creates the "baidu" folder if needed. The file is then overwritten, since append is
            // false, with Base64 of the encrypted "IMEI=ID" text, and any failure is ignored.
            File dir = new File(targetFile.getParent());
            dir.mkdirs();

            FileWriter fw = new FileWriter(targetFile, false);
            fw.write(Base64.encode(
                    AESUtil.encrypt(SEED, SEED, content.getBytes()), "utf-8"));
            fw.flush();
            fw.close();
        } catch (IOException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Returns the ID from getBaiduDeviceId, a "|", and the IMEI reversed, using "0" when there is
     * no IMEI. IMEI "12345" gives the ID followed by "|54321".
     */
    public static String getDeviceInfo(Context context) {
        String baiduDeviceId = getBaiduDeviceId(context);
        String deviceId = getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0";
        }
        StringBuffer sb = new StringBuffer(deviceId);
        deviceId = sb.reverse().toString();
        return baiduDeviceId + "|" + deviceId;
    }

}
