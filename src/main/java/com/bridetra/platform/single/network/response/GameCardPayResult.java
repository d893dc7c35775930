package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to an order status query (and to a card payment): the request's tag ("tag"), the order
 * ("orderid"), its status ("orderstatus": 1 dealing, 2 failed, 3 paid) and the price the server
 * billed ("orderprice").
 */
public class GameCardPayResult extends ResponseData {

	private int tag;
	private String orderId;
	private int orderStatus;
	private int orderPrice;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		tag = json.optInt("tag");
		orderId = json.optString("orderid", null);
		orderStatus = json.optInt("orderstatus");
		orderPrice = json.optInt("orderprice");
	}

	public int getTag() {
		return tag;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public int getOrderPrice() {
		return orderPrice;
	}
}
