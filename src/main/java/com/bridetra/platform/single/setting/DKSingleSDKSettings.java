package com.bridetra.platform.single.setting;

import com.bridetra.platform.single.server.PayChannelInfo;

import java.util.List;

/**
 * The SDK-wide state of a running game: what the game gave at init, what was read from the
 * phone, and which pay SDKs and channels are ready.
 */
public class DKSingleSDKSettings {

	/** The game's id, key and secret, its channel and its package, as given at init. */
	public static String SDK_APPID;
	public static String SDK_APPKEY;
	public static String SDK_APPSECRET;
	public static String SDK_CHANNELID;
	public static String SDK_PKGNAME;

	/** The SIM's operator: "cm" (China Mobile), "cu" (China Unicom), "ct" (China Telecom). */
	public static String PHONE_MNC;
	/** The phone's model. */
	public static String PHONE_UA;

	/**
	 * The orientation that the SDK's screens take (0 landscape, 1 portrait); 999 until the game
	 * has chosen, which leaves the orientation to the manifest.
	 */
	public static int SCREEN_ORIENT = 999;

	/** Set once the China Mobile game-base SDK, the MM SDK and the cross recommendation are ready. */
	public static boolean GAMEBASE_SDK_INIT_IS_OK = false;
	public static boolean MOBILE_MM_INIT_IS_OK = false;
	public static boolean CROSSRECOMMEND_INIT_FINSIH = false;

	/** The pay channels that serve the current amount, and the prepaid-card channel. */
	public static List<PayChannelInfo> validChannelAmountList;
	public static PayChannelInfo validChannelAmount;

	/** The amounts (yuan) that China Unicom's SMS payment bills through its own flow. */
	public enum CUSMSAmount {
		CUAmountFour(4), CUAmountSix(6);

		private final int value;

		CUSMSAmount(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
