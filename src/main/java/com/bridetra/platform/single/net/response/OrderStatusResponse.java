package com.bridetra.platform.single.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order's state (request 4, order query; request 5, card recharge): 0 unknown, 1 dealing,
 * 2 failed, 3 paid, 5 SMS sent, with the order id and the amount paid.
 */
public class OrderStatusResponse extends BaseResponse {
	private int status;
	private String orderId;
	private String amount;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		status = json.optInt("orderstatus");
		orderId = json.optString("orderid");
		amount = json.optString("amount");
	}

	public int getStatus() {
		return status;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}
}
