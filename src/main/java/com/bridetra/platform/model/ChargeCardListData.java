package com.bridetra.platform.model;

import java.util.ArrayList;
import org.json.JSONArray;

public class ChargeCardListData extends ResponseData {

	public ArrayList<ChargeCardItem> getCards() {
		ArrayList<ChargeCardItem> items = new ArrayList<ChargeCardItem>();
		JSONArray array = list("cards");
		for (int i = 0; i < array.length(); i++) {
			ChargeCardItem item = new ChargeCardItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}
}
