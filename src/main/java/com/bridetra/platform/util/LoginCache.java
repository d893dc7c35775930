/*
 * Holds helpers used around login: app name, version and channel id; saving one account as
 * encrypted JSON on external storage and reading it back; putting a token into the WebView cookie
 * store; hiding the soft keyboard; and finding a local IP address. saveUserInfo writes
 * buildEncryptedJson's output to the second account file. loadUserInfo2 reads that file, and
 * parseUserInfo2 decrypts it with StringCipher and maps the same eleven keys. loadUserInfo and
 * parseUserInfo read the first file and map six of those keys.
 */
package com.bridetra.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.model.SavedAccount;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCache {

	private static DkLog logger = DkLog
			.getLogger(LoginCache.class.getName());

	/**
	 * Built once from the external storage root when the class loads; both account files live
	 * under this directory.
	 */
	private static String storageDir = Environment
			.getExternalStorageDirectory() + "/bridetra/sdk/";
	private static String userInfoPath = storageDir + "userInfo.txt";
	private static String userInfo2Path = storageDir + "userInfo2.txt";

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 获取应用程序名称
	 */
	public static String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		// Resolved before the try, so this string resource must exist. It is returned only when
		// the package lookup throws NameNotFoundException.
		String appName = context.getString(DkResources.getStringId(context,
				"dk_default_game_name"));
		try {
			packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			applicationInfo = packageInfo.applicationInfo;
			appName = (String) applicationInfo.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * 获取app版本信息
	 * 
	 * @return
	 */
	public static String getAppVersion() {
		return DeviceInfo.getAppVersion();
	}

	/**
	 * 获取应用的渠道号
	 */
	public static String getChannelId() {
		// Uses the activity held by DkPlatformManager's instance to open the channel preferences.
		Context activity = DkPlatformManager.getInstance().getActivity();
		SharedPreferences sharedPreferences = activity
				.getSharedPreferences("dkchannelid", Activity.MODE_PRIVATE);
		// A stored value wins, so the meta-data is read only on the first call. If that read gives
		// null, storing null removes the key, and every later call reads the meta-data again.
		String channelid = sharedPreferences.getString("channelid", null);
		if (null != channelid) {
			return channelid;
		}
		channelid = DeviceInfo.getMetaData("DUOKUSDK_CHANNEL");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("channelid", channelid);
		editor.commit();
		return channelid;
	}

	public static void saveUserInfo(final SavedAccount pUser) {
		// Without mounted external storage, nothing is written and no error is reported.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String _result = buildEncryptedJson(pUser);
			File file = new File(storageDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			File pwriter = new File(userInfo2Path);
			FileWriter fWriter = null;
			try {
				// false truncates the file, so each save replaces the previous account.
				fWriter = new FileWriter(pwriter, false);
				fWriter.write(_result);
				fWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String buildEncryptedJson(final SavedAccount pUser) {
		JSONObject _object = new JSONObject();
		// If any put throws, the JSON text is never taken, and this empty source is what gets
		// encrypted and written.
		String _source = "";
		try {
			_object.put("appid", pUser.getAppId());
			_object.put("appkey", pUser.getAppKey());
			_object.put("uid", pUser.getUid());
			_object.put("token", pUser.getToken());
			_object.put("username", pUser.getUserName());
			_object.put("logintype", pUser.getLoginType());
			_object.put("bduserid", pUser.getBdUserId());
			_object.put("postbduss", pUser.getPostBduss());
			_object.put("postbaidu91uid", pUser.getPostBaidu91Uid());
			_object.put("postbaidu91token", pUser.getPostBaidu91Token());
			_object.put("baidu91ramseckey", pUser.getBaidu91RamSecKey());
			_source = _object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringCipher cipher = new StringCipher();
		return cipher.encrypt(_source);
	}

	public static SavedAccount loadUserInfo2() {
		File pFile = new File(userInfo2Path);
		String result = "";
		if (pFile.exists()) {
			FileInputStream fin;
			try {
				fin = new FileInputStream(userInfo2Path);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						fin));
				String line = new String();
				while ((line = in.readLine()) != null) {
					// Every line is rejoined with CRLF, so for a non-empty file the text passed to
					// decryption always ends with CRLF.
					result = result + line + "\r\n";
				}
				fin.close();
				// Anything thrown while reading, decrypting or parsing is caught here and turns
				// into a null result.
				return parseUserInfo2(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static SavedAccount loadUserInfo() {
		File pFile = new File(userInfoPath);
		String result = "";
		if (pFile.exists()) {
			FileInputStream fin;
			try {
				fin = new FileInputStream(userInfoPath);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						fin));
				String line = new String();
				while ((line = in.readLine()) != null) {
					result = result + line + "\r\n";
				}
				fin.close();
				return parseUserInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析用户信息
	 * 
	 * @param pResult
	 * @return 用户信息
	 */
	private static SavedAccount parseUserInfo(final String pResult) {
		StringCipher cipher = new StringCipher();
		String _result = cipher.decrypt(pResult);
		SavedAccount _logUsrInfo = null;
		// An empty decryption gives null. A missing key instead makes getString throw part way,
		// and the partly filled account is still returned.
		if (!_result.equals("")) {
			_logUsrInfo = new SavedAccount();
			try {
				JSONObject _json = new JSONObject(_result);
				_logUsrInfo.setAppId(_json.getString("appid"));
				_logUsrInfo.setAppKey(_json.getString("appkey"));
				_logUsrInfo.setUid(_json.getString("uid"));
				_logUsrInfo.setToken(_json.getString("token"));
				_logUsrInfo.setUserName(_json.getString("username"));
				_logUsrInfo.setLoginType(_json.getString("logintype"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _logUsrInfo;
	}

	/**
	 * 解析用户信息
	 * 
	 * @param pResult
	 * @return 用户信息
	 */
	private static SavedAccount parseUserInfo2(final String pResult) {
		StringCipher cipher = new StringCipher();
		String _result = cipher.decrypt(pResult);
		SavedAccount _logUsrInfo = null;
		if (!_result.equals("")) {
			_logUsrInfo = new SavedAccount();
			try {
				JSONObject _json = new JSONObject(_result);
				_logUsrInfo.setAppId(_json.getString("appid"));
				_logUsrInfo.setAppKey(_json.getString("appkey"));
				_logUsrInfo.setUid(_json.getString("uid"));
				_logUsrInfo.setToken(_json.getString("token"));
				_logUsrInfo.setUserName(_json.getString("username"));
				// Keys are read in this order, so a missing bduserid also leaves logintype and all
				// later fields unset.
				_logUsrInfo.setBdUserId(_json.getString("bduserid"));
				_logUsrInfo.setLoginType(_json.getString("logintype"));
				_logUsrInfo.setPostBduss(_json.getString("postbduss"));
				_logUsrInfo.setPostBaidu91Uid(_json.getString("postbaidu91uid"));
				_logUsrInfo.setPostBaidu91Token(_json.getString("postbaidu91token"));
				_logUsrInfo.setBaidu91RamSecKey(_json.getString("baidu91ramseckey"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _logUsrInfo;
	}

	public static boolean setBaiduCookie(Context context, String BDUSS) {
		boolean result = false;
		if (context == null || TextUtils.isEmpty(BDUSS)) {
			return result;
		}
		try {
			String url = "http://www.baidu.com";
			// The token becomes a cookie for the whole parent domain with path /. Then
			// setBindCookie stores it again as a separate bind cookie.
			String cookie = "BDUSS=" + BDUSS + ";domain=baidu.com;path=/";
			// createInstance must run before CookieSyncManager.getInstance, which throws
			// otherwise. sync then pushes the cookies to storage.
			android.webkit.CookieSyncManager.createInstance(context);
			CookieManager cookieManager = android.webkit.CookieManager
					.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookie);
			CookieSyncManager.getInstance().sync();
			setBindCookie(context, BDUSS);
			// true means only that nothing here threw; setBindCookie's result is ignored, and any
			// Throwable gives false.
			result = true;
		} catch (Throwable e) {
		}
		return result;
	}

	public static boolean setBindCookie(Context context, String BDUSS) {
		boolean result = false;
		if (context == null || TextUtils.isEmpty(BDUSS)) {
			return result;
		}
		try {
			String bindUrl = "http://wappass.baidu.com";
			String bindCookie = "BIND_BDUSS=" + BDUSS
					+ ";domain=wappass.baidu.com;path=/";
			android.webkit.CookieSyncManager.createInstance(context);
			CookieManager bindCookieManager = android.webkit.CookieManager
					.getInstance();
			bindCookieManager.setAcceptCookie(true);
			bindCookieManager.setCookie(bindUrl, bindCookie);
			CookieSyncManager.getInstance().sync();
			result = true;
		} catch (Throwable e) {
		}
		return result;
	}

	public static boolean hasUserInfo2() {
		File pFile = new File(userInfo2Path);
		// Tests existence only, so an empty or undecryptable file still counts.
		if (pFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasUserInfo() {
		File pFile = new File(userInfoPath);
		if (pFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param activity
	 *            Activity
	 */
	public static void hideKeyboard(final Activity activity) {
		// 判断当前是否有焦点控件
		if (activity.getCurrentFocus() != null) {
			// The window token comes from the focused view, so with no focus there is nothing to
			// hide.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 获取本地IP函数
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface
					.getNetworkInterfaces();
			InetAddress ip = null;
			// Returns the first non-loopback address in enumeration order, which may be IPv4 or
			// IPv6 on any interface. Returns an empty string when none is found or a
			// SocketException occurs.
			while (allNetInterfaces.hasMoreElements()) {
				NetworkInterface netInterface = allNetInterfaces
						.nextElement();
				Enumeration<InetAddress> addresses = netInterface
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					ip = addresses.nextElement();
					if (!ip.isLoopbackAddress())// 排除loopback类型地址
					{
						return ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";

	}
}
