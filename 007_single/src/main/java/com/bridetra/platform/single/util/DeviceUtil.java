/*
 * Static helpers read telephony identifiers, package metadata and display density for the calling
 * app. The phone number, carrier, device ID and SIM-state methods share one cached
 * TelephonyManager. The metadata readers fail in different ways: readMetaData returns null,
 * getGameMetaData returns the string "-100", and getPackageVersionName lets NameNotFoundException
 * reach the caller.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;

/**
 * 获取设备信息的方法
 *
 */
public final class DeviceUtil {
	/**
	 * Filled by whichever of getPhoneNumber, getCarrierCode, getDeviceId or hasSimCard runs first,
	 * then reused by all four. Once it is set, the Context passed to later calls is not used to
	 * obtain it.
	 */
	private static TelephonyManager telephonyManager = null;
	
	/**
	 * Values returned by getCarrierCode. CARRIER_UNKNOWN covers both a missing IMSI and any
	 * unlisted prefix.
	 */
	public static final String CARRIER_CMCC = "1";
	public static final String CARRIER_UNICOM = "2";
	public static final String CARRIER_TELECOM = "3";
	public static final String CARRIER_UNKNOWN = "0";
	
	public static String getPhoneNumber(Context pContext){
		if (telephonyManager == null){
			telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String number = telephonyManager.getLine1Number();
		if (number != null && number.length() > 0){
			return number;
		}
		return "";
	}
	
	public static String getCarrierCode(Context pContext){
		if (telephonyManager == null){
			telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// getSubscriberId returns null when no subscriber ID is available, for example with no
		// SIM. That case returns CARRIER_UNKNOWN before any prefix test.
		String imsi = telephonyManager.getSubscriberId();
		if (imsi == null) {
			return CARRIER_UNKNOWN;
		}
		// Only the first five IMSI digits (MCC+MNC) are compared. 46000, 46002 and 46007 all map
		// to CARRIER_CMCC. Any other prefix, such as a roaming or foreign SIM, gives CARRIER_UNKNOWN.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return CARRIER_CMCC;
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			return CARRIER_UNICOM;
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return CARRIER_TELECOM;
		}else{
			return CARRIER_UNKNOWN;
		}
	}
	
	
	public static String getDeviceId(Context pContext){
		if (telephonyManager == null){
			telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String deviceid = telephonyManager.getDeviceId();
		if (deviceid != null && deviceid.length() > 0){
			return deviceid;
		}
		return "";
	}
	
	/**
	 * Returns "" only when the package lookup throws. If the manifest declares no versionName, the
	 * field is null and null is returned.
	 */
	public static String getVersionName(Context pContext){
		String VERSION = "";
		PackageInfo pinfo = null;
		try {
			pinfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
		} catch (Exception e) {
			return VERSION;
		}
		if (pinfo != null) {
			VERSION = pinfo.versionName;
		}
		return VERSION;
	}
	
	public static String getAppName(Context pContext){
		String app_name = "";
		PackageInfo pinfo = null;
		try {
			pinfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
		} catch (Exception e) {
			return app_name;
		}
		if (pinfo != null) {
			// The display label is used, not ApplicationInfo.name, which is the Application
			// subclass name and is null when no custom Application is declared.
			app_name = pinfo.applicationInfo.loadLabel(pContext.getPackageManager()).toString();
		}
		return app_name;
	}
	
	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * A null Context yields "" without calling DeviceIdUtil. Otherwise the result of
	 * DeviceIdUtil.getDeviceId is returned unchanged.
	 */
	public static String getSystemIdentity(Context pContext){
		String result = "";
		if(null != pContext){
			result = DeviceIdUtil.getDeviceId(pContext);
		}
		return result;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest integer: 10.3 dp at
	 * density 2.0 gives 20.6 + 0.5 = 21.1, which casts to 21. The cast truncates toward zero, so
	 * -10 dp at density 1.5 gives -14.5, which casts to -14.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}

	/**
	 * Uses the same rounding in reverse: 45 px at density 3.0 gives 15.0 + 0.5 = 15.5, which casts
	 * to 15.
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5F);
	}
	
	/**
	 * ACTION_CALL places the call without opening the dialer first and needs CALL_PHONE, one of
	 * the permissions PermissionHelper requests. Without that permission, startActivity throws
	 * SecurityException.
	 */
	public static void dialPhone(Context p_context,String p_sPhoneNumber){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+p_sPhoneNumber));
		p_context.startActivity(intent);
	}
	
	/**
	 * Returns null for a null context or key, a missing key, an app with no meta-data, or a
	 * package that is not found. Bundle.getString also gives null when the stored value is not a
	 * String, such as a numeric meta-data entry.
	 */
	public static String readMetaData(Context p_context,String p_sKeyString) {
        String value = null;
        if(p_context == null || p_sKeyString == null){
        	return null;
        }
    	try { 
    		PackageManager packageManager = p_context.getPackageManager();
    		ApplicationInfo applicationInfo =null;
            applicationInfo = packageManager.getApplicationInfo(p_context.getPackageName(),PackageManager.GET_META_DATA); 
            Bundle metaData =null;
            if( null!= applicationInfo){
            	metaData=applicationInfo.metaData;
            }
            if(null != metaData){
            	value = metaData.getString(p_sKeyString);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	
        }
        return value; 
    }
	/**
	 * Only SIM_STATE_READY counts, so an absent, PIN-locked or unknown SIM gives false.
	 */
	public static boolean hasSimCard(Context pContext) {
		if (telephonyManager == null){
			telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
        int simState = telephonyManager.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    } 
	
	public static String getPackageVersionName(Context p_context,String packageName) throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = p_context.getPackageManager().getPackageInfo(packageName, 0);
		return packageInfo.versionName;
	}
	
	/**
	 * The Context comes from GamePlusAPI, not from a parameter. Bundle.get returns the raw object,
	 * so a numeric value such as 1001 comes back as "1001". A missing key and any exception along
	 * the way, including a null metaData bundle when the app declares none, all yield "-100".
	 */
	public static String getGameMetaData(String key) {
        String value = "-100";
        try {
        	Context context = GamePlusAPI.getInstance().getContextInstance();
        	PackageManager pm = context.getPackageManager();
        	ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            Object appId = metaData.get(key);
            if(appId==null){
            	value = "-100";
            }else{
            	value = appId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
