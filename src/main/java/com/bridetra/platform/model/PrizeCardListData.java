package com.bridetra.platform.model;

import java.util.ArrayList;
import org.json.JSONArray;

public class PrizeCardListData extends ResponseData {

	public ArrayList<PrizeCardItem> getCards() {
		ArrayList<PrizeCardItem> items = new ArrayList<PrizeCardItem>();
		JSONArray array = list("cards");
		for (int i = 0; i < array.length(); i++) {
			PrizeCardItem item = new PrizeCardItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}
}
