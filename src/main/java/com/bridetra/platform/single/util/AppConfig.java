package com.bridetra.platform.single.util;

import java.util.HashMap;

/**
 * Settings and shared state of the single-player SDK that are not the game's own.
 */
public class AppConfig {

	/** Debug output of the account screens and requesters. */
	public static boolean DEBUG = false;

	/** The operator code that pay channels are stored under. */
	public static String OPERATOR = "";

	/**
	 * The numbers that account SMS go to, per operator, when the server gave none. No number is
	 * built into the SDK: the server's answer to clientActive supplies them.
	 */
	public static final String SMS_NUMBER_CHINA_MOBILE = "";
	public static final String SMS_NUMBER_CHINA_UNICOM = "";
	public static final String SMS_NUMBER_CHINA_TELECOM = "";
	public static final String SMS_NUMBER_PUBLIC = "";

	/** What is stored when clientActive fails before any answer was kept. */
	public static final String DEFAULT_YIDONG_NUM = SMS_NUMBER_CHINA_MOBILE;
	public static final String DEFAULT_LIANTONG_NUM = SMS_NUMBER_CHINA_UNICOM;
	public static final String DEFAULT_DIANXIN_NUM = SMS_NUMBER_CHINA_TELECOM;
	public static final String DEFAULT_PUBLIC_NUM = SMS_NUMBER_PUBLIC;
	/** "0": each operator's own number, "1": the public number, else the built-in numbers. */
	public static final String DEFAULT_SMS_SEND_STRATEGY = "0";

	/** The folder, under external storage, that games are downloaded to. */
	public static final String DOWNLOAD_DIR = "DKGamePlus/download";

	/** Orders whose pay SMS was not delivered, and orders whose sent SMS was reported. */
	public static HashMap<String, Boolean> failedDeliveries = new HashMap<String, Boolean>();
	public static HashMap<String, Boolean> reportedOrders = new HashMap<String, Boolean>();
}
