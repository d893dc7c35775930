package com.bridetra.platform.single.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to making an order (request 3). Its status ("orderstatus") tells the payer what to do
 * next: 3 stop, 4 make a new order id and order again, anything else go on paying.
 */
public class MakeOrderResponse extends BaseResponse {

	private int status = -1;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		status = json.optInt("orderstatus", -1);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Same value as getStatus.
	 */
	public int getType() {
		return status;
	}
}
