/*
 * Wraps one private SharedPreferences file as a lazily created singleton with typed get and put
 * helpers. Each write is committed synchronously through commit(), and its boolean result is
 * returned. Secure items go through FormatUtil.encode and decode when flagged as encrypted.
 * Composite values, such as the floating window position and the last order status, are stored as
 * comma-joined strings and split again on read.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridetra.platform.single.launch2.LastOrderStatus;

/**
 *         Shared preferences store.
 * 
 */
public class PreferenceStore {
	private static final String PREFS_NAME = "com_dk_shared_preferences";
	public static final String KEY_REMEMBER_LOGIN_STATE = "dk_remember_login_state";
	public static final String KEY_CURRENT_DATE = "dk_current_date";
	private static final String KEY_CURRENT_TIME_STATE = "dk_currenttime_state";
	/**
	 * 悬浮窗位置
	 */
	private static  final String KEY_SUSPENSION_POSITION = "dk_suspension_position";
/**
 * 暂存最近一次支付状态
 */
	private static  final String KEY_LAST_ORDER_STATUS="DK_LAST_ORDER_STATUS";
	private static final String KEY_SUSPENSION_REDICON="dk_suspension_redicon";
	private static final String KEY_SUSPENSION_LOGOHANDLER="dk_suspension_logohandler";
	public static final String KEY_HELPER_SIZE = "helpersize";


	/**
	 * Created once by getInstance from whatever context is passed first; contexts passed in later
	 * calls are ignored.
	 */
	private static PreferenceStore instance;

	/**
	 * Shared preferences store cache.
	 */
	private final SharedPreferences prefs;
	private final int mode = Context.MODE_PRIVATE;

	/**
	 * Constructor.
	 */
	private PreferenceStore(Context ctx, String name) {
		prefs = ctx.getSharedPreferences(name, mode);
	}

	/**
	 * Gets the instance.
	 */
	public static PreferenceStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new PreferenceStore(ctx, PREFS_NAME);
		}
		return instance;
	}

	/**
	 * Puts an item into shared preferences store. Key and value should not be
	 * null
	 */
	public boolean putSecureItem(SecureKey key, SecureValue value) {
		final SharedPreferences.Editor edit = prefs.edit();
		String sv = value.getValue();
		// Encoding is decided by the value's flag on write, but getSecureItem decodes by the key's
		// flag, so both flags must agree for an item to round-trip.
		if (value.isEncrypted()) {
			sv = FormatUtil.encode(sv);
		}
		edit.putString(key.getName(), sv);
		return edit.commit();
	}
	public boolean putString(String key, String value) {
		final SharedPreferences.Editor edit = prefs.edit();

		edit.putString(key, value);
		return edit.commit();
	}
	public boolean putLong(String key, Long value) {
		final SharedPreferences.Editor edit = prefs.edit();

		edit.putLong(key, value);
		return edit.commit();
	}
	public boolean putInteger(String key, Integer value) {
		final SharedPreferences.Editor edit = prefs.edit();

		edit.putInt(key, value);
		return edit.commit();
	}
	/**
	 * Gets item from shared preferences cache
	 */
	public String getSecureItem(SecureKey key) {
		String result = prefs.getString(key.getName(), "");
		if (key.isEncrypted()) {
			result = FormatUtil.decode(result);
		}
		return result;
	}
	public String getString(String key) {
		return prefs.getString(key, "");
	}
	public String getStringOrDefault(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	public Long getLong(String key) {
		// Missing keys read as 0, as they do in getInteger.
		return prefs.getLong(key, 0);
	}
	public Integer getInteger(String key) {
		return prefs.getInt(key, 0);
	}
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
	public boolean putInt(String key, int value) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		return edit.commit();
	}
	public boolean putBoolean(String key, boolean value) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBooleanDefaultTrue(String key) {
		return prefs.getBoolean(key, true);
	}
	/**
	 * Removes item from shared preferences cache
	 */
	public boolean remove(String key) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.remove(key);
		return edit.commit();
	}

	public boolean clear() {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		return edit.commit();
	}

	public boolean clearString(String key) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Writes an empty string instead of removing the key, so getStringOrDefault then returns
		// "" rather than its default.
		edit.putString(key, "");
		return edit.commit();
	}

	public boolean clearBoolean(String key) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, false);
		return edit.commit();
	}
	public boolean putCurrentTime(String currentTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_CURRENT_TIME_STATE, currentTime);
		return edit.commit();
	}

	public String getCurrentTime() {
		return prefs.getString(KEY_CURRENT_TIME_STATE, "");
	}

	/**
	 * 悬浮窗位置存储
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean putSuspensionPosition(String x,String y) {
		boolean result = false;
		final SharedPreferences.Editor edit = prefs.edit();
		// Stored as "x,y", e.g. "12,340".
		edit.putString(KEY_SUSPENSION_POSITION, x+","+y);
		result = edit.commit();
		return result;
	}

	public String[] getSuspensionPosition() {
		String result = prefs.getString(KEY_SUSPENSION_POSITION, "");
		// An unset position gives a one-element array holding "", so callers must check the length
		// before reading the y part.
		return result.split(",");
	}

	/**
	 * 最近一次订单状态存储
	 * @param orderId
	 * @param orderCode
	 * @param isPaySuccess
	 * @return
	 */
	public boolean putLastOrderStatus(String orderId, String orderCode,boolean isPaySuccess)
	{
		boolean result = false;
		final SharedPreferences.Editor edit = prefs.edit();
		// Stored as orderId,orderCode,flag, e.g. ("A1", "C2", true) becomes "A1,C2,1".
		edit.putString(KEY_LAST_ORDER_STATUS, orderId+","+orderCode+","+(isPaySuccess?"1":"0"));
		Logger.getLogger(getClass().getName()).debug("DK_LAST_ORDER_STATUS:orderId:"+orderId+"channel:"+orderCode+"isPaySuccess:"+isPaySuccess);
		result = edit.commit();
		return result;
	}
	public LastOrderStatus getLastOrderStatus()
	{
		// The default ",,0" splits into ["", "", "0"], so an unset record still yields three
		// parts. split keeps leading empty strings and drops only trailing ones, and the last part
		// here is always "1" or "0".
		String result = prefs.getString(KEY_LAST_ORDER_STATUS, ",,0");
		String[] results=result.split(",");
		return new LastOrderStatus(results[0], results[1], results[2]);
	}
	/**
	 * 悬浮窗logo缓存 @param flag 为"redFlag"时存红点图标，否则存logo
	 * @param value  存储的值
	 * @return
	 */
	public  boolean putSuspensionIcon(String flag,String value){
		// Empty values are rejected without writing and return false.
		if(TextUtils.isEmpty(value))
			return false;
		final SharedPreferences.Editor edit=prefs.edit();
		if("redFlag".equals(flag)){
			edit.putString(KEY_SUSPENSION_REDICON, value);
		}else{
			edit.putString(KEY_SUSPENSION_LOGOHANDLER, value);
		}
		return edit.commit();
	}
	public  boolean isSuspensionIconChanged(String flag, String value){
		if(TextUtils.isEmpty(value))
			 return false;
		String iconName=null;
		if("redFlag".equals(flag)){
			iconName=prefs.getString(KEY_SUSPENSION_REDICON,"");
		}else{
			iconName=prefs.getString(KEY_SUSPENSION_LOGOHANDLER,"");
		}
		// A stored name that differs from value counts as changed. An equal name falls back to a
		// boolean stored under the value itself as key, which is false if it was never set.
		if(!value.equals(iconName)){
			return true;
		}else{
			return prefs.getBoolean(value, false);
		}
	}

}
