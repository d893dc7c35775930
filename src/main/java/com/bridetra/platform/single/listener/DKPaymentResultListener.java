package com.bridetra.platform.single.listener;

import com.bridetra.platform.single.item.DKOrderInfoData;

/**
 * The game's listener for the outcome of a payment started in the pay centre.
 */
public interface DKPaymentResultListener {
	void onPaymentSuccess(DKOrderInfoData order);

	void onPaymentFailed(DKOrderInfoData order, int errorCode, String message);

	/**
	 * The player closed the pay centre without paying for the item.
	 */
	void onPaymentCenterClosed(String propsId);
}
