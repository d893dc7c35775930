/*
 * Turns a pay channel code string into its DKOrderPayChannelData constant by exact, case-sensitive
 * string matching.
 */
package com.bridetra.platform.single.util;

import com.bridetra.platform.single.item.DKOrderPayChannelData;

public class OrderPayChannelUtil {
	/**
	 * The literal is on the left of equals, so a null payChannel does not throw. Null, an empty
	 * string or any code not listed falls through every branch and returns null, so callers must
	 * handle a null result. For example, "mm" gives DK_ORDER_CHANNEL_MOBILE_LDYS, while "MM" gives
	 * null.
	 */
	public static DKOrderPayChannelData getOrderPayChannel(String payChannel) {
		DKOrderPayChannelData orderChnl = null;
		if ("alipay".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY;
		} else if ("mm".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_MOBILE_LDYS;
		} else if ("cu_sfdx".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_SFDX;
		} else if ("cu_wo".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD;
		} else if ("ct_apex".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_APEX;
		} else if ("ct_sfdx".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_SFDX;
		} else if ("yeepay".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY;
		} else if ("game_base".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_CMGAME;
		} else if ("mdo_cp".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_MDO_CP;
		} else if ("cu_wostore".equals(payChannel)) {
			orderChnl = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE;
		}

		return orderChnl;
	}

}
