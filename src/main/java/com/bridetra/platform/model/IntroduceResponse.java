package com.bridetra.platform.model;

import java.util.ArrayList;
import org.json.JSONArray;

public class IntroduceResponse extends ResponseData {

	public ArrayList<IntroduceItem> getItems() {
		ArrayList<IntroduceItem> items = new ArrayList<IntroduceItem>();
		JSONArray array = list("items");
		for (int i = 0; i < array.length(); i++) {
			IntroduceItem item = new IntroduceItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}
}
