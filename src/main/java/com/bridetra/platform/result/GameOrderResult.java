package com.bridetra.platform.result;

import com.bridetra.platform.j.DownloadError;

/**
 * Reply to gameOrder: the order submitted with the game card, and its state.
 */
public class GameOrderResult extends DownloadError {

	public String getOrderId() {
		return get("orderid");
	}

	public String getOrderState() {
		return get("orderstate");
	}
}
