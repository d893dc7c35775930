/*
 * Static helpers that start activities, read app and device facts through Android's Context and
 * PackageManager, and pass session strings to and from the LoginManager singleton. Only
 * getChannelId keeps anything between calls: it copies the manifest channel value into a private
 * preferences file on first use. DkPlatform and LoginManager must be set up before the getters
 * that use them are called.
 */
package com.bridetra.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.manager.LoginManager;

public class PlatformUtils {

	private static DkLog logger = DkLog.getLogger(PlatformUtils.class.getName());

	/**
	 * Only the target's class is used, so any instance will do. CLEAR_TOP with SINGLE_TOP reuses
	 * an existing copy of that activity in the task and finishes the activities above it, instead
	 * of stacking a new one.
	 */
	public static void launchActivity(Activity originalActivity, Activity targetActivity) {
		Intent intent = new Intent();
		intent.setClass(originalActivity, targetActivity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		originalActivity.startActivity(intent);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppId() {
		return DkPlatform.getInstance().getGameSettings().getAppid();
	}

	public static String getUsid() {
		return LoginManager.getInstance().getCpOrderId();
	}

	public static String getUserId() {
		return LoginManager.getInstance().getExchangeRatio();
	}

	public static void setUsid(String usid) {
		LoginManager.getInstance().setExchangeRatio(usid);
	}

	public static String getAccessToken() {
		return LoginManager.getInstance().getGameBiName();
	}

	public static String getNickName() {
		return LoginManager.getInstance().getCpAmount();
	}

	public static void setUserId(String userId) {
		LoginManager.getInstance().setGameBiName(userId);
	}

	public static String getSessionId() {
		return LoginManager.getInstance().getCpPayDesc();
	}

	public static String getGameVersion() {
		return PhoneInfo.getVersionName();
	}

	public static String getChannelId() {
		SharedPreferences prefs = DkPlatform.getInstance().getApplicationContext()
				.getSharedPreferences("dkchannelid", Context.MODE_PRIVATE);
		String channelId = prefs.getString("channelid", null);
		// When no value is stored, the channel is read from meta-data. If that lookup also gives
		// null, nothing usable is stored, so the lookup runs again on the next call.
		if (channelId == null) {
			channelId = PhoneInfo.getMetaData("DUOKUSDK_CHANNEL");
			SharedPreferences.Editor edit  = prefs.edit();
			edit.putString("channelid", channelId);
			edit.commit();
		}
		return channelId;
	}

	public static String getAppName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// The resource default stays in place when the package lookup throws, so a name is still
		// returned in that case.
		String resultAppName = context.getString(ResourceUtil.getStringId(context, "dk_default_game_name"));
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			resultAppName = (String)packageInfo.applicationInfo.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultAppName;
	}
	
	public static void hideSoftKeyboard(Activity act) {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (act.getCurrentFocus() != null) {
			((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
