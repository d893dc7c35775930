package com.bridetra.platform.single.callback;

import com.bridetra.platform.single.item.DKOrderStatus;

/**
 * Result of an order status query.
 */
public interface DKQueryOrderStatusCallBack {
	void getDKOrderStatusSuccess(DKOrderStatus status);

	void getDKOrderStatusFail();
}
