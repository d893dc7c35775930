package com.bridetra.platform.single.util;

import com.bridetra.platform.single.sms.OrderQueryTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

	/** The poller of the card orders that wait for their result (one for all of them). */
	public static OrderQueryTask payListener;
	/** Orders (by order id) already known as failed, or as paid, before the server says so. */
	public static Map<String, Boolean> disabledChannels = new ConcurrentHashMap<String, Boolean>();
	public static Map<String, Boolean> enabledChannels = new ConcurrentHashMap<String, Boolean>();
	/** Minutes after an order's start at which it gets its last query. */
	public static int backoffFactor = 1;
	/** Seconds between two queries of a waiting order. */
	public static int retryCount = 10;
}
