/*
 * Lists pay channels, each with a fixed int code from 0 to 25; 13 is unused. getValue turns a
 * constant into its code, and the static valueOf(int) turns a code back into a constant.
 */
package com.bridetra.platform.single.item;

/**
 * 支付通道
 */
public enum DKOrderPayChannelData {
	/**
	 * 未定义
	 */
	DK_ORDER_CHANNEL_UNKNOWN(0),
	DK_ORDER_CHANNEL_MOBILE_LDYS(1),
	DK_ORDER_CHANNEL_UNICOM_SFDX(2),
	DK_ORDER_CHANNEL_TELCOM_SFDX(3),
	DK_ORDER_CHANNEL_TELCOM_APEX(4),
	/**
	 * 电信天翼阅读
	 */
	DK_ORDER_CHANNEL_TELCOM_TYRD(5),
	DK_ORDER_CHANNEL_TELECOM_LT(6),
	/**
	 * 支付宝
	 */
	DK_ORDER_CHANNEL_ALIPAY(7),
	/**
	 * 联通沃阅读
	 */
	DK_ORDER_CHANNEL_UNICOM_WOREAD(8),
	/**
	 * 易宝
	 */
	DK_ORDER_CHANNEL_YEEPAY(9),
	/**
	 * 游戏点卡
	 */
	DK_ORDER_CHANNEL_GAMECARD(10),
	/**
	 * 移动游戏基地
	 */
	DK_ORDER_CHANNEL_CMGAME(11),
	/**
	 * 快捷支付
	 */
	DK_ORDER_CHANNEL_QUICKPAY(12),
	DK_ORDER_CHANNEL_MDO_CP(14),
	/**
	 * cmmm  cpay支付
	 */
	DK_ORDER_CHANNEL_CMMM_CP(15),
	/**
	 * 联通沃阅读
	 */
	DK_ORDER_CHANNEL_UNICOM_WOREAD_MWMSG(16),
	DK_ORDER_CHANNEL_CM_RDO(17),
	DK_ORDER_CHANNEL_CM_GB(18),
	/**
	 * 腾讯
	 */
	DK_ORDER_CHANNEL_TENCENTMM(19),
	DK_ORDER_CHANNEL_MOBILE_LDYS2(20),
	DK_ORDER_CHANNEL_LLYD(21),
	DK_ORDER_CHANNEL_ZTYD(22),
	DK_ORDER_CHANNEL_FWYD(23),
	/**
	 * 联通CP沃商店
	 */
	DK_ORDER_CHANNEL_UNICOM_CPWOSTORE(24),
	DK_ORDER_CHANNEL_WEIXIN_H5(25);

	private final int value;
	private DKOrderPayChannelData(int value)
	{
		this.value = value;
	}

	/**
	 * Overloads the enum's built-in valueOf(String). Only codes 9 and 10 map to their own
	 * constants. Any other int, such as 7 or 25, goes to the default branch and returns
	 * DK_ORDER_CHANNEL_UNKNOWN, so a round trip through getValue keeps its constant only for those
	 * two codes.
	 */
	public static DKOrderPayChannelData valueOf(int value)
	{
		switch (value) {
	
		case 9:
			return DK_ORDER_CHANNEL_YEEPAY;
		case 10:
			return DK_ORDER_CHANNEL_GAMECARD;
		default:
			break;
		}
		
		return DK_ORDER_CHANNEL_UNKNOWN;
	}
	public int getValue()
	{
		return this.value;
	}
}
