package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.single.launch2.LastOrderStatus;

/**
 * The SDK's own preferences file (the one PreferenceStore opens too): plain values by key, and a
 * few composite ones. A missing string reads as "", a missing number as the default or 0.
 */
public class PrefsStore {

	private static final String PREFS_NAME = "com_dk_shared_preferences";
	private static final String KEY_LOGO_POSITION = "dk_suspension_position";
	private static final String KEY_LAST_ORDER_STATUS = "DK_LAST_ORDER_STATUS";
	private static final String KEY_CHANNEL_CODE = "dk_channel_code";

	private static PrefsStore instance;

	protected final SharedPreferences prefs;

	protected PrefsStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PrefsStore getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsStore(context);
		}
		return instance;
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public String getStringOrDefault(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public String get(String key) {
		return getString(key);
	}

	public String getValue(String key) {
		return getString(key);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public int readInt(String key) {
		return getInt(key);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean putString(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}

	public boolean put(String key, String value) {
		return putString(key, value);
	}

	public boolean putInt(String key, int value) {
		return prefs.edit().putInt(key, value).commit();
	}

	public boolean putBoolean(String key, boolean value) {
		return prefs.edit().putBoolean(key, value).commit();
	}

	public boolean put(String key, boolean value) {
		return putBoolean(key, value);
	}

	/** The floating logo's last position as {x, y}; {""} when none was saved. */
	public String[] getLogoPosition() {
		return prefs.getString(KEY_LOGO_POSITION, "").split(",");
	}

	public boolean saveLogoPosition(String x, String y) {
		return putString(KEY_LOGO_POSITION, x + "," + y);
	}

	/** The day code that the floating window last refreshed its channel content on. */
	public String getChannelCode() {
		return getString(KEY_CHANNEL_CODE);
	}

	public boolean saveChannelCode(String code) {
		return putString(KEY_CHANNEL_CODE, code);
	}

	/** The last order's id, channel and result, stored as "orderId,channel,1|0". */
	public LastOrderStatus getLastOrderStatus() {
		String[] fields = prefs.getString(KEY_LAST_ORDER_STATUS, ",,0").split(",", -1);
		return new LastOrderStatus(fields[0], fields[1], fields.length > 2 ? fields[2] : "0");
	}

	protected boolean putLastOrderStatus(String orderId, String channel, boolean paySuccess) {
		return putString(KEY_LAST_ORDER_STATUS, orderId + "," + channel + "," + (paySuccess ? "1" : "0"));
	}
}
