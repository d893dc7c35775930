package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.server.NonConsumerRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer to the non-consumable items query (request 1): the orders of the items bought before.
 */
public class NonConsumerResponse extends BaseResponse {
	private ArrayList<NonConsumerRecord> records = new ArrayList<NonConsumerRecord>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("records");
		for (int i = 0; list != null && i < list.length(); i++) {
			records.add(new NonConsumerRecord(list.getJSONObject(i)));
		}
	}

	public ArrayList<NonConsumerRecord> getRecords() {
		return records;
	}
}
