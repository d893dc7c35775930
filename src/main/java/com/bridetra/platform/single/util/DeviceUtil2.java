package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import java.util.UUID;

/**
 * The SIM and the device as the single SDK's requests and daily pay limits see them.
 */
public class DeviceUtil2 {

	public enum CarrierType {
		ChinaMobile, ChinaUnicom, ChinaTelcom, Unknown
	}

	/** The device's own id for requests: Android's id, or one made once and kept. */
	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("dk_device", Context.MODE_PRIVATE);
		id = prefs.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("udid", id).commit();
		}
		return id;
	}

	/**
	 * The id the daily pay limits and amounts are kept under: the SIM's subscriber id, or the
	 * device's id when the SIM gives none. getDeviceId and getOperatorCode are the same key, so a
	 * limit stored at start-up is the one the cashier reads.
	 */
	public static String getSubscriberId(Context context) {
		String id = null;
		try {
			id = telephony(context).getSubscriberId();
		} catch (Exception e) {
			// no permission or no SIM
		}
		return id != null && id.length() > 0 ? id : getUdid(context);
	}

	public static String getDeviceId(Context context) {
		return getSubscriberId(context);
	}

	public static String getOperatorCode(Context context) {
		return getSubscriberId(context);
	}

	public static String getImei(Context context) {
		return getSubscriberId(context);
	}

	/** "cm", "cu" or "ct" from the SIM's operator; "" without a known SIM. */
	public static String getOperator(Context context) {
		String op = telephony(context).getSimOperator();
		if (op == null) {
			return "";
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46007") || op.equals("46008")) {
			return "cm";
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return "cu";
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return "ct";
		}
		return "";
	}

	public static CarrierType getCarrierType(Context context) {
		String op = getOperator(context);
		if ("cm".equals(op)) {
			return CarrierType.ChinaMobile;
		}
		if ("cu".equals(op)) {
			return CarrierType.ChinaUnicom;
		}
		if ("ct".equals(op)) {
			return CarrierType.ChinaTelcom;
		}
		return CarrierType.Unknown;
	}

	public static String getPhoneNumber(Context context) {
		try {
			return telephony(context).getLine1Number();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasSim(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** Reads the SIM's operator into the settings the pay calls route by. */
	public static void initDevice(Context context) {
		DKSingleSDKSettings.PHONE_MNC = getOperator(context);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
