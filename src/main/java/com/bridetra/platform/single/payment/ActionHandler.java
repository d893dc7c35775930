package com.bridetra.platform.single.payment;

import com.bridetra.platform.single.item.DKOrderInfoData;

/**
 * Takes a payment's result (3010 paid, 3011 failed, 3012 cancelled, 3014 closed, 3015 refused
 * user data) and hands it to the game.
 */
public interface ActionHandler {
	void onPayResult(int code, DKOrderInfoData orderInfo);
}
