package com.bridetra.platform.util;

/**
 * The online platform's server addresses and keys.
 */
public class Constants {
	/** Set by DebugConfig when the log controller file is present. */
	public static boolean DEBUG = false;

	public static final String BAIDU_PUSH_API_KEY = "YOUR_PUSH_API_KEY";

	private static final String HOST = "http://gamesdk.m.platform.example/gamesdk/";

	/** The login-state sync and the floating window's data (type 9150). */
	public static final String TIPS_INFO_URL = HOST + "tipsInfo";
	public static final String DK_ACCOUNT_REMAIN_KUBI = HOST + "accountInfo";
	public static final String DK_IDENTIFY_URL = HOST + "identify";
	public static final String DK_MESSAGE_INFO_URL = HOST + "messageList";
	public static final String DK_MESSAGE_INFO_READ_URL = HOST + "messageRead";
	public static final String DK_GET_WELFARE = HOST + "welfare";
	public static final String DK_TOOLSLIST_URL = HOST + "toolsCount";
	public static final String DK_TOOLSLIST_CASH_URL = HOST + "cashCardList";
	public static final String DK_TOOLSLIST_CHARGE_URL = HOST + "chargeCardList";
	public static final String DK_TOOLSLIST_PRIZE_URL = HOST + "prizeCardList";
	public static final String DK_POINT_INTRODUCE_URL = HOST + "pointIntroduce";
	public static final String DK_CASHCARD_INTRODUCE_URL = HOST + "cashCardIntroduce";
	public static final String DK_POINT_HISTORY_URL = HOST + "pointHistory";
	public static final String DK_ACTIVITY_LIST_URL = HOST + "activityList";
	public static final String DK_NUMBERBOX_URL = HOST + "numberBox";
}
