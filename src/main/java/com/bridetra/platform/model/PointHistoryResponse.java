package com.bridetra.platform.model;

import java.util.ArrayList;
import org.json.JSONArray;

public class PointHistoryResponse extends ResponseData {

	public ArrayList<PointHistoryItem> getItems() {
		ArrayList<PointHistoryItem> items = new ArrayList<PointHistoryItem>();
		JSONArray array = list("items");
		for (int i = 0; i < array.length(); i++) {
			PointHistoryItem item = new PointHistoryItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}

	public String getMessage() {
		return get("message");
	}
}
