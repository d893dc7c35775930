package com.bridetra.platform.single.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.db.ChannelAmountStore;
import com.bridetra.platform.single.server.PayChannelInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

/**
 * The SIM's operator and identity, as the pay centre chooses its channels by them.
 */
public class ChannelInfoUtil {

	public enum Operator {
		ChinaMobile, ChinaUnicom, ChinaTelcom, UNKNOWN
	}

	/**
	 * The operator of the SIM from its MCC+MNC: 46000/46002/46007 China Mobile, 46001 China Unicom,
	 * 46003 China Telecom; PHONE_MNC is set to "cm", "cu" or "ct" to match.
	 */
	public static Operator getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm == null ? null : tm.getSimOperator();
		if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator)) {
			DKSingleSDKSettings.PHONE_MNC = "cm";
			return Operator.ChinaMobile;
		} else if ("46001".equals(simOperator)) {
			DKSingleSDKSettings.PHONE_MNC = "cu";
			return Operator.ChinaUnicom;
		} else if ("46003".equals(simOperator)) {
			DKSingleSDKSettings.PHONE_MNC = "ct";
			return Operator.ChinaTelcom;
		}
		return Operator.UNKNOWN;
	}

	/**
	 * The SIM's subscriber id (IMSI), "" when it cannot be read.
	 */
	public static String getSubscriberId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The distribution channel of the game, as its manifest gives it.
	 */
	public static String getChannelId(Context context) {
		return String.valueOf(DKSingleSDKSettings.SDK_CHANNELID);
	}

	/**
	 * Key of the preference holding the channel last paid through on this operator.
	 */
	public static String getPrefKey(Context context) {
		return "dk_last_paychannel_" + DKSingleSDKSettings.PHONE_MNC;
	}

	/**
	 * Whether the operator channels were fetched from the server (any valid channel stored).
	 */
	public static boolean hasChannelData(Context context) {
		PayChannelInfo channel = ChannelAmountStore.getInstance(context).queryValidChannel();
		return channel != null;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
