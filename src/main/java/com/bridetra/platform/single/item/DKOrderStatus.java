package com.bridetra.platform.single.item;

/**
 * Status of a DK order as the SDK reports it to the game. The order-status query maps the server's
 * codes onto it: 0 unknown, 1 dealing, 2 fail, 3 success, 5 SMS sent.
 */
public enum DKOrderStatus {
	DK_ORDER_STATUS_UNKNOWN,
	DK_ORDER_STATUS_DEALING,
	DK_ORDER_STATUS_FAIL,
	DK_ORDER_STATUS_SUCCESS,
	DK_ORDER_STATUS_SMS_SEND
}
