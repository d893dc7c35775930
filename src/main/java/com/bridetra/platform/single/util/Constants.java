package com.bridetra.platform.single.util;

/**
 * Shared switches and codes of the single-player SDK.
 */
public class Constants {

	/** Debug-only toasts and output. */
	public static boolean DEBUG = false;

	/** Shows the lottery entry for the games the server flags for it. */
	public static boolean SHOW_LOTTERY = true;

	/** Starts push with the test key instead of the release key. */
	public static boolean useTestPushKey = false;

	/** The operator code that pay channels are stored under. */
	public static String OPERATOR = "";

	/** The app id and product flag that game-plus requests carry. */
	public static String APP_ID = "";
	public static final String P_FLAG = "single";

	/**
	 * Where a game download was started from; each picks the statistics that the download
	 * records: ads ("ads", 1), ads second slot ("ads", 2), inner ads, notice, a single game (1 and
	 * 2), the floating window list and the boutique list.
	 */
	public static final int TYPE_ADS = 1;
	public static final int TYPE_ADS_ALT = 2;
	public static final int TYPE_IN_ADS = 3;
	public static final int TYPE_NOTICE = 4;
	public static final int TYPE_AGAME = 5;
	public static final int TYPE_AGAME_ALT = 6;
	public static final int TYPE_SUSPEND2 = 7;
	public static final int TYPE_BOUTIQUE = 8;

	/** The same sources as the download screen reads them from its intent. */
	public static final int DOWNLOAD_TYPE_AD = TYPE_ADS;
	public static final int DOWNLOAD_TYPE_AD_UPGRADE = TYPE_ADS_ALT;
	public static final int DOWNLOAD_TYPE_INNER_AD = TYPE_IN_ADS;
	public static final int DOWNLOAD_TYPE_NOTICE = TYPE_NOTICE;
	public static final int DOWNLOAD_TYPE_SINGLE_GAME = TYPE_AGAME;
	public static final int DOWNLOAD_TYPE_SINGLE_GAME_UPGRADE = TYPE_AGAME_ALT;
	public static final int DOWNLOAD_TYPE_SUSPEND = TYPE_SUSPEND2;
	public static final int DOWNLOAD_TYPE_BOUTIQUE = TYPE_BOUTIQUE;

	/** The places that start downloads, by the source they count as. */
	public static final int DOWNLOAD_FROM_BANNER = TYPE_ADS;
	public static final int DOWNLOAD_FROM_BANNER_FIX = TYPE_ADS;
	public static final int DOWNLOAD_FROM_BANNER_SLIDE = TYPE_ADS_ALT;
	public static final int DOWNLOAD_FROM_HOT_GAME = TYPE_ADS;
	public static final int DOWNLOAD_FROM_BIGAD_MIANSUSPEND1 = TYPE_ADS_ALT;
	public static final int DOWNLOAD_FROM_HOT_PAGE_DIALOG = TYPE_IN_ADS;
	public static final int DOWNLOAD_FROM_BIGAD_MIANSUSPEND2 = TYPE_NOTICE;
	public static final int DOWNLOAD_FROM_BIGAD_MIANSUSPEND0_BIG_AD = TYPE_AGAME;
	public static final int DOWNLOAD_FROM_BIGAD_MIANSUSPEND0_ABOUT_GAMES = TYPE_AGAME_ALT;
	public static final int DOWNLOAD_FROM_BIGAD_MIANSUSPEND1_SUSPEND_BTN = TYPE_SUSPEND2;
	public static final int DOWNLOAD_FROM_BIGAD_MIANSUSPEND1_BOUTIQUE = TYPE_BOUTIQUE;
	public static final int SOURCE_SUSPEND_BANNER = TYPE_ADS;
	public static final int SOURCE_SUSPEND_LIST = TYPE_SUSPEND2;
	public static final int EXIT_DIALOG_DOWNLOAD_FROM_BUTTON_GAME = TYPE_AGAME;
	public static final int EXIT_DIALOG_DOWNLOAD_FROM_BACKGROUND_GAME = TYPE_AGAME_ALT;
	public static final int LOGO_DOWNLOAD_SOURCE = TYPE_SUSPEND2;
	public static final int FROM_LIST = TYPE_BOUTIQUE;

	/** Statistics events of the cashier. */
	public static final String STAT_SMS_TAB_CLICK = "sms_tab_click";
	public static final String STAT_ALIPAY_TAB_CLICK = "alipay_tab_click";
	public static final String STAT_TENCENTMM_TAB_CLICK = "tencentmm_tab_click";
	public static final String STAT_QUICKPAY_TAB_CLICK = "quickpay_tab_click";
	public static final String STAT_GAMECARD_TAB_CLICK = "gamecard_tab_click";
	public static final String STAT_YEEPAY_TAB_CLICK = "yeepay_tab_click";
	public static final String STAT_SMS_CONFIRM = "sms_confirm";
	public static final String STAT_MDO_CONFIRM = "mdo_confirm";
	public static final String CAPTCHA_SUBMIT = "captcha_submit";
}
