package com.bridetra.platform.single.util;

/**
 * The SDK's shared names and numbers: the statistics names of the cashier's buttons, and the
 * download types (which screen started a game's download) that the download statistics report.
 */
public class SdkConstants {

	public static final String BTN_ALIPAY_PAY = "btn_alipay_pay";
	public static final String BTN_WECHAT_PAY = "btn_wechat_pay";
	public static final String BTN_TELEPHONE_CHARGE_PAY = "btn_telephone_charge_pay";
	public static final String BTN_QUICKPAY = "btn_quickpay";
	public static final String BTN_GAMECARD_PAY = "btn_gamecard_pay";
	public static final String BTN_RECHARGECARD_PAY = "btn_rechargecard_pay";
	public static final String BTN_SMS_PAY_SURE = "btn_sms_pay_sure";
	public static final String BTN_MDO_PAY_SURE = "btn_mdo_pay_sure";
	public static final String BTN_AUTH_CODE_COMMIT = "btn_auth_code_commit";
	public static final String BTN_BACK_GAME = "btn_back_game";

	/** Where the SDK's action log (login begun ...) is sent. */
	public static final String URL_BILOG = "http://gamesdk.sdkhost.example/standalone/bilog";

	/** Download types: banner, suspension banner, exit dialog, notice, recommend list ... */
	public static final int STEP_0 = 0;
	public static final int STEP_1 = 1;
	public static final int STEP_2 = 2;
	public static final int STEP_3 = 3;
	public static final int STEP_4 = 4;
	public static final int STEP_5 = 5;
	public static final int STEP_6 = 6;
	public static final int STEP_7 = 7;
}
