package com.bridetra.platform.single.payment;

import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A pay channel with its amounts: one element of the paychannels list of request 8, or a row of
 * the channel_amount table. The amounts are a JSON array of {amount, code, dest, limit, subject};
 * params maps each amount to its pay code. The order fields serve insertOrderRecord.
 */
public class ChannelInfo {
	public String channel;
	public String amount;
	public String operator;
	public String isValid;
	public String validStart;
	public String validEnd;
	public String limit;
	public String prefix;
	public HashMap<String, String> params = new HashMap<String, String>();

	public String orderId;
	public String desc;
	public String itemId;
	public String price;

	public ChannelInfo(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			channel = jo.getString("channel_name");
			amount = jo.getString("amounts");
			operator = jo.getString("operator");
			isValid = jo.getString("isvalid");
			validStart = jo.optString("valid_start", null);
			validEnd = jo.optString("valid_end", null);
			limit = jo.optString("day_max", null);
			prefix = jo.optString("prefix", null);
			parseAmounts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the columns by name, so any of the column lists that ChannelAmountStore queries will do.
	 */
	public ChannelInfo(Cursor cursor) {
		channel = column(cursor, "channel");
		amount = column(cursor, "amount");
		operator = column(cursor, "operator");
		isValid = column(cursor, "isvalid");
		validStart = column(cursor, "valid_start");
		validEnd = column(cursor, "valid_end");
		parseAmounts();
	}

	private static String column(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return index < 0 ? null : cursor.getString(index);
	}

	private void parseAmounts() {
		try {
			JSONArray amounts = new JSONArray(amount);
			for (int i = 0; i < amounts.length(); i++) {
				JSONObject entry = amounts.getJSONObject(i);
				params.put(entry.getString("amount"), entry.optString("code"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
