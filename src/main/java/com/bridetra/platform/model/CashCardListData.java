package com.bridetra.platform.model;

import java.util.ArrayList;
import org.json.JSONArray;

public class CashCardListData extends ResponseData {

	public ArrayList<CashCardItem> getCards() {
		ArrayList<CashCardItem> items = new ArrayList<CashCardItem>();
		JSONArray array = list("cards");
		for (int i = 0; i < array.length(); i++) {
			CashCardItem item = new CashCardItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}
}
