/*
 * Derives device identifiers and reads screen metrics. getUdid hashes a fixed prefix plus the
 * Android ID once and keeps the result in SharedUtil. getBidsId mixes the Android ID saved in the
 * bids preferences with the current time, so its result changes from call to call. getDeviceId
 * looks in preferences, then in an AES-encrypted Base64 file under the app's external files
 * directory, and generates a random-based hash only when both are empty, writing it back to both
 * stores. cachedId is shared and overwritten by getUdid and getBidsId.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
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

public final class DeviceIdUtil {

	private static final String TAG = "DeviceId";

	private static final String PREFS_BIDS = "bids";
	private static final String KEY_BID_I = "i";
	private static final String KEY_BID_A = "a";

	private static String cachedId = null;

	public static final String UDID_KEY = "sp_udid";

	private DeviceIdUtil() {
	}

	public static String getUdid(Context context) {
		// The stored value is read on every call and replaces cachedId, so once saved, the same
		// hash is returned until preferences are cleared.
		cachedId = SharedUtil.getInstance(context.getApplicationContext()).getString(UDID_KEY);
		if(TextUtils.isEmpty(cachedId)) {
			String raw = "com.bridetra";

			String deviceId = "";

			String android_id = getAndroidId(context);

			// deviceId is always empty here, so the hash input is "com.bridetra" followed by the
			// Android ID, or just "com.bridetra" when that ID is unavailable.
			raw += deviceId + android_id;
			cachedId = HashUtil.md5Hex(raw.getBytes(), true);
			SharedUtil.getInstance(context.getApplicationContext()).saveString(UDID_KEY, cachedId);
		}

		return cachedId;
	}

	public static String getBidsId(Context context) {
		SharedPreferences sp = context
				.getSharedPreferences(PREFS_BIDS, 0);

		String i = sp.getString(KEY_BID_I, null);
		if (i == null) {
			i = getAndroidId(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_BID_I, i);
			editor.commit();
		}

		String a = sp.getString(KEY_BID_A, null);
		if (a == null) {
			a = getAndroidId(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_BID_A, a);
			editor.commit();
		}

		// The timestamp makes each result differ; i and a both hold the Android ID saved on first
		// use, so the input is the millis followed by that ID twice.
		Long t = System.currentTimeMillis();
		String deviceId = t + i + a;
		cachedId = HashUtil.md5Hex(deviceId.getBytes(), true);
		return cachedId;
	}

	private static String getAndroidId(Context context) {
		String result = "";
		result = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// Null and empty Android IDs both become the empty string, so callers here never
		// concatenate null.
		return TextUtils.isEmpty(result) ? "" : result;
	}

	public static final int ORIENTATION_PORTRAIT = 0, ORIENTATION_LANDSCAPE = 1;

	public static int getOrientation(Context context) {
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Equal height and width count as landscape; a 1080 by 1920 display is portrait.
		if (dm.heightPixels > dm.widthPixels) {
			return ORIENTATION_PORTRAIT;
		} else {
			return ORIENTATION_LANDSCAPE;
		}
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for positive values: 10 dp at density 2.75 gives 27.5 + 0.5
		// = 28.
		return (int) (dp * scale + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
		return (int) (px / scale + 0.5f);
	}

	private static final String KEY_DEVICE_ID = "com.baidu.deviceid";

	/**
	 * 获取设备ID：依次从偏好设置、cuid文件读取，都没有时生成新的并保存
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		boolean isSettingsPermDenied = false;

		String i = "";
		PreferenceUtil sp = PreferenceUtil.getInstance(context);

		// If reading or writing the stored i throws, the method falls back to an ID built only
		// from the Android ID and stores nothing.
		try {
			if ((i = sp.get("bd_setting_i")) == null) {
				i = getAndroidId(context);
			}

			sp.put("bd_setting_i", i);
		} catch (Exception e) {
			Log.e(TAG, "Settings.System.getString or putString failed", e);
			isSettingsPermDenied = true;
		}

		String a = getAndroidId(context);
		String sp_K = "";

		if (isSettingsPermDenied) {
			String raw = "com.baidu" + a;
			return Util.toMd5(raw.getBytes(), true);
		}

		// Lookup order is the fixed key first, then a key made from the MD5 of the prefix, i and
		// the Android ID; a hit on that derived key is copied to the fixed key and to the file.
		String deviceId = sp.get(KEY_DEVICE_ID);
		if (TextUtils.isEmpty(deviceId)) {
			String raw = "com.baidu" + i + a;
			sp_K = Util.toMd5(raw.getBytes(), true);
			deviceId = sp.get(sp_K);
			if (!TextUtils.isEmpty(deviceId)) {
				sp.put(KEY_DEVICE_ID, deviceId);
				writeCuidFile(context, i, deviceId);
			}
		}

		// 通过CUID文件读取
		if (TextUtils.isEmpty(deviceId)) { // read from cuid saver
			// The file entry counts only if its key matches i; a hit is saved under both
			// preference keys.
			deviceId = readCuidFile(context, i);
			if (!TextUtils.isEmpty(deviceId)) {
				sp.put(sp_K, deviceId);
				sp.put(KEY_DEVICE_ID, deviceId);
			}
		}

		if (TextUtils.isEmpty(deviceId)) {
			// The random UUID makes the new ID differ between installs; it is hashed with i and
			// the Android ID and then stored in preferences and in the file.
			deviceId = UUID.randomUUID().toString();
			String raw = i + a + deviceId;
			deviceId = Util.toMd5(raw.getBytes(), true);
			sp.put(sp_K, deviceId);
			sp.put(KEY_DEVICE_ID, deviceId);
			writeCuidFile(context, i, deviceId);
		}

		return deviceId;
	}

	private static final String secretKey = "YOUR_AES_KEY_16B";
	private static final String sp_key = "YOUR_AES_KEY_16B";
	private static final String KEY_CUID = "baidu/.cuid";

	private static String readCuidFile(Context context, String i) {
		if (TextUtils.isEmpty(i)) {
			return "";
		}

		String cuid = "";

		// The file holds Base64 of the AES-encrypted text i=deviceId, as written by writeCuidFile.
		File saver = new File(context.getExternalFilesDir(null), KEY_CUID);
		FileReader in;
		try {
			in = new FileReader(saver);
			BufferedReader reader = new BufferedReader(in);
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
			}
			reader.close();

			String content = sb.toString();

			byte[] e = AESUtil.decrypt(secretKey, sp_key, Base64.decode(content.getBytes()));
			String duc = new String(e);

			String[] items = duc.split("=");
			// Exactly one '=' is expected; any other shape, a key other than i, a missing file or
			// any decryption error yields the empty string.
			if (items != null && items.length == 2) {
				if (i.equals(items[0])) {
					cuid = items[1];
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}

		return cuid;
	}

	private static void writeCuidFile(Context context, String i,
									  String deviceId) {
		// Nothing is written without a key, which matches readCuidFile returning empty for an
		// empty i.
		if (TextUtils.isEmpty(i)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(i);
		sb.append("=");
		sb.append(deviceId);

		File saver = new File(context.getExternalFilesDir(null), KEY_CUID);

		FileWriter fw;
		try {
			File storagePath = new File(saver.getParent());
			storagePath.mkdirs();

			// Passing false overwrites the previous entry; write errors are ignored, leaving only
			// the preference copy.
			fw = new FileWriter(saver, false);
			byte[] result = AESUtil.encrypt(secretKey, sp_key, sb.toString().getBytes());

			String content = Base64.encode(result, "utf-8");

			fw.write(content);
			fw.flush();
			fw.close();
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	public static String getDeviceInfo(Context context) {
		String udid = getDeviceId(context);
		String andr_id = getAndroidId(context);
		if (TextUtils.isEmpty(andr_id)) {
			andr_id = "0";
		}
		// The Android ID is reversed, so abc123 becomes 321cba, and 0 is used when no ID is
		// available.
		String reverse_andr_id = new StringBuffer(andr_id).reverse().toString();
		return udid + "|" + reverse_andr_id;
	}
}
