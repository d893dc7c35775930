package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to making an order (tag 3) or recharging a card (tag 5): the order's state ("status":
 * 3 already paid, 4 the order id is taken, others go on to pay) and the server's order id; the
 * game-card and prepaid-card pages read the same answer as an UploadPayResult ("orderstatus").
 */
public class OrderResponse extends UploadPayResult {
	private int status;
	private String orderId;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		status = json.optInt("status");
		orderId = json.optString("orderid");
	}

	public int getStatus() {
		return status;
	}

	public String getOrderId() {
		return orderId;
	}
}
