/*
 * Builds a list of CardItem objects from the "bindlist" JSON array after the base response fields
 * are parsed. Each card's keys are copied into CardItem's title, subtitle, summary, footer and
 * position slots.
 */
package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.CardItem;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is stored by reference and is null until it is set.
 */
public class ItemListResponse extends BaseResponse
{

	private List<CardItem> items;

	public List<CardItem> getItems() {
		return items;
	}

	public void setItems(List<CardItem> items) {
		this.items = items;
	}
	

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		// Each parse replaces any earlier list, so a missing or non-array "bindlist" leaves an
		// empty list rather than null.
		items = new ArrayList<CardItem>();
		JSONArray list = json.optJSONArray("bindlist");
		// The null check sits in the loop condition, so an absent array skips the loop. An element
		// that is not an object makes getJSONObject throw.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject card = list.getJSONObject(i);
			CardItem item = new CardItem();
			// A missing string key becomes an empty string through optString, and a missing
			// "cardtype" becomes position 0.
			item.setTitle(card.optString("bindid"));
			item.setSubtitle(card.optString("bankname"));
			item.setSummary(card.optString("lastnum"));
			item.setFooter(card.optString("paytype"));
			item.setPosition(card.optInt("cardtype"));
			items.add(item);
		}
	}
}
