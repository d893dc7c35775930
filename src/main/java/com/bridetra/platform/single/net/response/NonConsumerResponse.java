package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.server.OrderRecord2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer to the non-consumable items query (request 1): the orders of the items bought before.
 */
public class NonConsumerResponse extends BaseResponse {
	private ArrayList<OrderRecord2> records = new ArrayList<OrderRecord2>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("records");
		for (int i = 0; list != null && i < list.length(); i++) {
			records.add(new OrderRecord2(list.getJSONObject(i)));
		}
	}

	public ArrayList<OrderRecord2> getRecords() {
		return records;
	}
}
