package com.bridetra.platform.model;

import java.util.ArrayList;
import org.json.JSONArray;

public class NumberBoxData extends ResponseData {

	public ArrayList<NumberBoxItem> getItems() {
		ArrayList<NumberBoxItem> items = new ArrayList<NumberBoxItem>();
		JSONArray array = list("items");
		for (int i = 0; i < array.length(); i++) {
			NumberBoxItem item = new NumberBoxItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}
}
