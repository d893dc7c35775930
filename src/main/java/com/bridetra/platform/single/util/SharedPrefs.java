/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and exposes typed
 * put, get, remove and clear calls on it. Every write opens its own Editor and commits
 * synchronously, returning whether the commit succeeded. Every read returns a fixed default (empty
 * string, 0 or false) when the key is absent, except getInt, which takes a caller-supplied one.
 * putItem and getItem work with PrefKey and PrefValue to pass values through ApkUtil encryption
 * when they are flagged.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 这个类封装了一些常用的访问SharedPreferences的方法。
 * Helper class for getting and setting shared preferences items.
 * 
 */
public class SharedPrefs {
    /**
     * 要访问的{@link SharedPreferences} 的名字
     */
    private static final String PREFS_NAME = "com_dk_shared_preferences";

    /**
     * 是否记住登录状态
     */
    public static final String KEY_REMEMBER_LOGIN_STATE = "dk_remember_login_state";

    /**
     * 最后一次成功发送验证码对应的验证码
     */
    public static final String KEY_BIND_PHONE_VERIFYCODE = "dk_bind_phone_verifycode";

    /**
     * 最后一次成功发送验证码时的时间
     */
    public static final String KEY_BIND_PHONE_VERIFYCODE_LAST_ACCESSTIME = "dk_bind_phone_verifycode_last_accesstime";

    /**
     * 最后一次成功发送验证码对应的手机号
     */
    public static final String KEY_BIND_PHONE_VERIFYCODE_PHONE_NUMBER = "dk_bind_phone_verifycode_phone_number";

    /**
     * 最后一次成功发送验证码对应的验证码
     */
    public static final String KEY_MODIFY_PHONE_VERIFYCODE_FOR_PRE_PHONE = "dk_modify_phone_verifycode_for_pre_phone";

    /**
     * 最后一次成功发送验证码对应的手机号
     */
    public static final String KEY_MODIFY_PHONE_VERIFYCODE_FOR_PRE_PHONE_PHONE_NUMBER = "dk_modify_phone_verifycode_for_pre_phone_phone_number";

    /**
     * 最后一次成功发送验证码时的时间
     */
    public static final String KEY_MODIFY_PHONE_VERIFYCODE_FOR_PRE_PHONE_LAST_ACCESSTIME = "dk_modify_phone_verifycode_for_pre_phone_last_accesstime";

    /**
     * 最后一次成功发送验证码对应的验证码
     */
    public static final String KEY_MODIFY_PHONE_VERIFYCODE_FOR_NEW_PHONE = "dk_modify_phone_verifycode_for_new_phone";

    /**
     * 最后一次成功发送验证码时的时间
     */
    public static final String KEY_MODIFY_PHONE_VERIFYCODE_FOR_NEW_PHONE_LAST_ACCESSTIME = "dk_modify_phone_verifycode_for_new_phone_last_accesstime";

    /**
     * 最后一次成功发送验证码对应的手机号
     */
    public static final String KEY_MODIFY_PHONE_VERIFYCODE_FOR_NEW_PHONE_PHONE_NUMBER = "dk_modify_phone_verifycode_for_new_phone_phone_number";

    /**
     * {@link SharedPreferences} 的模式.
     */
    private final int MODE = Context.MODE_PRIVATE;

    private static SharedPrefs instance;
    private final SharedPreferences prefs;

    /**
     * The parameter named PREFS_NAME shadows the constant; getInstance passes the constant, so the
     * file name is fixed.
     */
    private SharedPrefs(Context context, String PREFS_NAME) {
        prefs = context.getSharedPreferences(PREFS_NAME, MODE);
    }

    /**
     * Only the first call's context opens the file; later calls get the same instance whatever
     * context they pass.
     */
    public static SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context, PREFS_NAME);
        }
        return instance;
    }

    /**
     * Stores the value's string under the key's name, encrypting it first with ApkUtil when the
     * value is flagged.
     */
    public boolean putItem(PrefKey key, PrefValue value) {
        Editor pref_editor = prefs.edit();
        String v = value.getValue();
        // The encryption flag is read from the value here but from the key in getItem, so both
        // must agree for a stored item to read back as written.
        if (value.isEncrypted()) {
            v = ApkUtil.encrypt(v);
        }
        pref_editor.putString(key.getKey(), v);
        // commit writes on the calling thread and returns false if the write fails.
        return pref_editor.commit();
    }

    public boolean putString(String key, String value) {
        Editor pref_editor = prefs.edit();
        pref_editor.putString(key, value);
        return pref_editor.commit();
    }

    /**
     * The boxed argument is unboxed for the Editor, so passing null throws NullPointerException
     * before anything is written; putInteger behaves the same.
     */
    public boolean putLong(String key, Long value) {
        Editor pref_editor = prefs.edit();
        pref_editor.putLong(key, value);
        return pref_editor.commit();
    }

    public boolean putInteger(String key, Integer value) {
        Editor pref_editor = prefs.edit();
        pref_editor.putInt(key, value);
        return pref_editor.commit();
    }

    public String getItem(PrefKey key) {
        // A missing key yields an empty string, and that is still passed to decrypt when the key
        // is flagged encrypted.
        String defaultValue = "";
        String v = prefs.getString(key.getKey(), defaultValue);
        if (key.isEncrypted()) {
            v = ApkUtil.decrypt(v);
        }
        return v;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * A missing key gives a boxed 0, so callers cannot tell a stored 0 from an absent entry;
     * getInteger works the same way.
     */
    public Long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public Integer getInteger(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Unlike getInteger, this lets the caller choose the fallback for a missing key.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean putInt(String key, int value) {
        Editor pref_editor = prefs.edit();
        pref_editor.putInt(key, value);
        return pref_editor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        Editor pref_editor = prefs.edit();
        pref_editor.putBoolean(key, value);
        return pref_editor.commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean remove(String key) {
        Editor pref_editor = prefs.edit();
        pref_editor.remove(key);
        return pref_editor.commit();
    }

    /**
     * Erases every key in this preferences file, including all the keys declared above.
     */
    public boolean clear() {
        Editor pref_editor = prefs.edit();
        pref_editor.clear();
        return pref_editor.commit();
    }

    /**
     * Stores an empty string rather than removing the key, so the entry stays present though
     * getString returns the same value as for a missing key.
     */
    public boolean putEmptyString(String key) {
        Editor pref_editor = prefs.edit();
        pref_editor.putString(key, "");
        return pref_editor.commit();
    }

    /**
     * Writes false instead of removing the entry, so getBoolean reads false either way.
     */
    public boolean resetBoolean(String key) {
        Editor pref_editor = prefs.edit();
        pref_editor.putBoolean(key, false);
        return pref_editor.commit();
    }
}
