package com.bridetra.platform.result;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to gameOrder: the order submitted with the game card, and its state.
 */
public class GameOrderResult extends ServerReply {

	public String getOrderId() {
		return get("orderid");
	}

	public String getOrderState() {
		return get("orderstate");
	}
}
