package com.bridetra.platform.single.database;

/**
 * The third-party pay channels the cashier can offer, in the order of its list. The SMS channel
 * ("phone_sms") is the operator's and is added by the cashier itself.
 */
public final class ThirdPayChannels {
	public static final String[] NAMES = { "tencentmm", "alipay", "quickpay", "gamecard", "yeepay" };

	private ThirdPayChannels() {
	}
}
