/*
 * Enumerates order payment channels, each paired with a fixed int code from 0 to 24 that getValue
 * returns.
 */
package com.bridetra.platform.single.item;

public enum DKOrderPayChannelData {

	DK_ORDER_CHANNEL_UNKNOWN(0), //未知
	DK_ORDER_CHANNEL_MOBILE_LDYS(1), //移动联动优势支付
	DK_ORDER_CHANNEL_UNICOM_SFDX(2),
	DK_ORDER_CHANNEL_TELCOM_SFDX(3),
	DK_ORDER_CHANNEL_TELCOM_APEX(4),
	DK_ORDER_CHANNEL_TELCOM_TYRD(5),
	DK_ORDER_CHANNEL_TELECOM_LT(6),
	DK_ORDER_CHANNEL_ALIPAY(7),//支付宝支付
	DK_ORDER_CHANNEL_UNICOM_WOREAD(8),//联通沃阅读支付
	DK_ORDER_CHANNEL_YEEPAY(9),//易宝支付
	DK_ORDER_CHANNEL_GAMECARD(10),//游戏点卡支付
	DK_ORDER_CHANNEL_CMGAME(11),
	DK_ORDER_CHANNEL_QUICKPAY(12),//快速支付
	DK_ORDER_CHANNEL_MO9(13),
	DK_ORDER_CHANNEL_MDO_CP(14),//移动mdo cp能力支付
	DK_ORDER_CHANNEL_CMMM_CP(15),//移动mm cp能力支付
	DK_ORDER_CHANNEL_UNICOM_WOREAD_MWMSG(16), 	//联通沃阅读话费支付
	DK_ORDER_CHANNEL_CM_RDO(17),
	DK_ORDER_CHANNEL_CM_GB(18),
	DK_ORDER_CHANNEL_TENCENTMM(19),
	DK_ORDER_CHANNEL_MOBILE_LDYS2(20), //移动联动优势支付
	DK_ORDER_CHANNEL_LLYD(21),
	DK_ORDER_CHANNEL_ZTYD(22),
	DK_ORDER_CHANNEL_FWYD(23),
	DK_ORDER_CHANNEL_UNICOM_CPWOSTORE(24), //Wo商店CP能力
	;
	/**
	 * Each code equals the constant's declaration position, but nothing enforces that.
	 */
	private final int value;
	
	private DKOrderPayChannelData(int value) {

		this.value = value;
	}
	
	/**
	 * Int-to-constant lookup that maps only 9 to YEEPAY and 10 to GAMECARD. Every other int,
	 * including codes that other constants carry such as 7, returns DK_ORDER_CHANNEL_UNKNOWN. It
	 * overloads, and does not replace, the valueOf(String) that every enum gets.
	 */
	public static DKOrderPayChannelData valueOf(int index ) {
		switch (index) {
		case 9:
			return DK_ORDER_CHANNEL_YEEPAY;
		case 10:
			return DK_ORDER_CHANNEL_GAMECARD;
		default:
			return DK_ORDER_CHANNEL_UNKNOWN;
		}
	}
	
	public int getValue() {
		return value;
	}
}
