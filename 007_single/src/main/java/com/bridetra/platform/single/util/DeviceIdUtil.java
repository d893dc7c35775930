/*
 * Derives device identifiers from the IMEI and the Android ID, and offers small screen-metric
 * helpers. getDeviceId caches one digest per process in mId, while getBidsId mixes in the current
 * time, so each of its calls gives a different value. getCuid builds a lasting id by looking it up
 * in three places in turn: a plain preference key, a digest-named key, and an AES-encrypted Base64
 * file on external storage. It creates a random id only when all three are empty, then writes it
 * back to each place. getFullCuid appends the reversed IMEI to that id.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.android.bba.common.security.AESUtil;
import com.baidu.android.bba.common.security.Base64;
import com.baidu.android.bba.common.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public final class DeviceIdUtil {

    private static final String LOG_TAG = "DeviceId";

    private static final String PREFS_NAME = "bids";

    private static final String KEY_ID = "i";

    private static final String KEY_ANDROID_ID = "a";

    /**
     * Process-wide cache filled by the first getDeviceId call; later calls return it even if the
     * IMEI or Android ID has since changed.
     */
    private static String mId = null;

    private DeviceIdUtil() {

    }

    public static String getDeviceId(Context context) {

        if (mId == null) {
            String imei = getImei(context);
            String aId = getAndroidId(context);
            // Both parts fall back to empty strings, so a device with neither one hashes just the
            // fixed prefix and shares its id with every such device.
            String uniid = "com.bridetra" + imei + aId;
            uniid = HashEncoder.encode(uniid.getBytes(), true);
            mId = uniid;
        }

        return mId;
    }

    /**
     * Returns a new value on each call because the current time in milliseconds is part of the
     * input; only the IMEI and Android ID are saved in the bids preferences, on first use, and
     * later changes to them are not picked up.
     */
    public static String getBidsId(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String imei = prefs.getString(KEY_ID, null);
        if (imei == null) {
            imei = getImei(context);
            Editor ed = prefs.edit();
            ed.putString(KEY_ID, imei);
            ed.commit();
        }
        String aId = prefs.getString(KEY_ANDROID_ID, null);
        if (aId == null) {
            aId = getAndroidId(context);
            Editor ed = prefs.edit();
            ed.putString(KEY_ANDROID_ID, aId);
            ed.commit();
        }
        String uniid = System.currentTimeMillis() + imei + aId;
        uniid = HashEncoder.encode(uniid.getBytes(), true);

        return uniid;
    }

    /**
     * Never returns null: a missing telephony service, a SecurityException when the permission is
     * not granted, and a null or empty id all end as "".
     */
    private static String getImei(Context context) {

        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "TelephonyManager.getDeviceId failed", e);
                imei = "";
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }

        return imei;
    }

    /**
     * Like getImei, this maps null to "" so that callers concatenating it never get the text
     * "null".
     */
    private static String getAndroidId(Context context) {

        String aId = "";
        String sId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (TextUtils.isEmpty(sId)) {
            aId = "";
        } else {
            aId = sId;
        }

        return aId;
    }

    public static int getScreenOrientation(Context ctx) {

        int result = PORTRAIT;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // A square screen, with height equal to width, counts as landscape.
        if (metrics.heightPixels > metrics.widthPixels) {
            result = PORTRAIT;
        } else {
            result = LANDSCAPE;
        }

        return result;
    }

    public static int getScreenWidth(Context ctx) {

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int result = metrics.widthPixels;

        return result;
    }

    public static int getScreenHeight(Context ctx) {

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int result = metrics.heightPixels;

        return result;
    }

    public static int dpToPx(Context ctx, float dp) {

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to nearest for non-negative input: 7 dp at density
        // 1.5 is 10.5, plus 0.5 gives 11.
        int px = (int)((dp * metrics.density) + 0.5F);
        return px;
    }

    public static int pxToDp(Context context, float px) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same rounding in reverse: 25 px at density 2 is 12.5, which becomes 13.
        int dp = (int)((px / metrics.density) + 0.5F);
        return dp;
    }

    public static String getCuid(Context context) {

        // Set when the preference store throws; the id is then derived from the Android ID alone,
        // and nothing is read from or written to the store or the file.
        boolean hasException = false;
        String imei = "";
        PreferenceStore ps = PreferenceStore.getInstance(context);
        try {
            imei = ps.getString("bd_setting_i");
            if (imei == null) {
                imei = getImei(context);
            }
            // Writes the IMEI back even when it was just read, so the value from first use stays
            // pinned and later calls do not ask TelephonyManager again.
            ps.putString("bd_setting_i", imei);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Settings.System.getString or putString failed", e);
            hasException = true;
        }
        String androidId = getAndroidId(context);
        String cuid = "";
        if (hasException) {
            String uniid = "com.baidu" + androidId;
            cuid = Util.toMd5(uniid.getBytes(), true);
        } else {
            // read the stored device id
            String preKey = null;
            String value = ps.getString("com.baidu.deviceid");
            // When the plain key already holds a value, both later lookups are skipped and preKey
            // is not used.
            if (TextUtils.isEmpty(value)) {
                // look up the id stored under the hashed key
                preKey = "com.baidu" + imei + androidId;
                preKey = Util.toMd5(preKey.getBytes(), true);
                value = ps.getString(preKey);
                if (!TextUtils.isEmpty(value)) {
                    // copy to the plain key
                    ps.putString("com.baidu.deviceid", value);
                    // Also refreshes the file copy, so the id can still be recovered from external
                    // storage if the preferences are cleared.
                    saveCuidToFile(imei, value);
                }
            }
            if (TextUtils.isEmpty(value)) {
                // Last lookup; it gives "" when the IMEI is empty or when the file holds an entry
                // for another IMEI.
                value = loadCuidFromFile(imei);
                if (!TextUtils.isEmpty(value)) {
                    // copy to both keys
                    ps.putString(preKey, value);
                    ps.putString("com.baidu.deviceid", value);
                }
            }
            if (TextUtils.isEmpty(value)) {
                // create a new one
                String val = imei + androidId + UUID.randomUUID().toString();
                value = Util.toMd5(val.getBytes(), true);
                // save under the hashed key
                ps.putString(preKey, value);
                // save under the plain key
                ps.putString("com.baidu.deviceid", value);
                // save to file
                saveCuidToFile(imei, value);
            }
            cuid = value;
        }
        return cuid;
    }

    /**
     * Reads the whole file, decrypts it and expects exactly imei=cuid; a missing file, any read,
     * decode or decrypt failure, or an IMEI mismatch all yield "".
     */
    private static String loadCuidFromFile(String imei) {

        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        String ret = "";
        File file = new File(Environment.getExternalStorageDirectory(), "baidu/.cuid");
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
            }
            br.close();
            // decrypt
            String decode = new String(AESUtil.decrypt(
                    "AES_KEY_16_CHARS", "AES_KEY_16_CHARS",
                    Base64.decode(result.toString().getBytes())));
            String[] k = decode.split("=");
            // The text must split into exactly two parts, and the first must equal the current
            // IMEI; otherwise ret stays "".
            if (k != null && k.length == 2 && imei.equals(k[0])) {
                ret = k[1];
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } catch (Exception e) {

        }
        return ret;
    }

    private static void saveCuidToFile(String imei, String cuid) {

        // With no IMEI nothing is written, which matches loadCuidFromFile, since it returns "" for
        // an empty IMEI.
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(imei);
        sb.append("=");
        sb.append(cuid);
        File file = new File(Environment.getExternalStorageDirectory(), "baidu/.cuid");
        try {
            File dir = new File(file.getParent());
            dir.mkdirs();
            // Passing false truncates the file, so it only ever holds the latest imei=cuid entry.
            FileWriter fw = new FileWriter(file, false);
            String encode = Base64.encode(
                    AESUtil.encrypt("AES_KEY_16_CHARS", "AES_KEY_16_CHARS", sb.toString()
                            .getBytes()), "utf-8");
            fw.write(encode);
            fw.flush();
            fw.close();
        } catch (IOException e) {

        } catch (Exception e) {

        }
    }

    /**
     * Joins getCuid with the IMEI reversed, using "0" when there is none, so id abc and IMEI 12345
     * give abc|54321. The IMEI here is read live, not the one getCuid stored.
     */
    public static String getFullCuid(Context context) {

        String cuid = getCuid(context);
        String imei = getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        String newId = new StringBuffer(imei).reverse().toString();
        return cuid + "|" + newId;
    }

    public static final int PORTRAIT = 0;

    public static final int LANDSCAPE = 1;

}
