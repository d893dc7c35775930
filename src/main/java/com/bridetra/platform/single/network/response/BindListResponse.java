package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.CardItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the list of the player's bound bank cards (135): each card's bind id ("bindid"), bank
 * ("bankname"), last digits ("lastno"), pay type ("paytype") and kind ("cardtype").
 */
public class BindListResponse extends ResponseData {

	private List<CardItem> cards = new ArrayList<CardItem>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("cards");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			CardItem card = new CardItem();
			card.setTitle(c.optString("bindid"));
			card.setSubtitle(c.optString("bankname"));
			card.setSummary(c.optString("lastno"));
			card.setFooter(c.optString("paytype"));
			card.setPosition(c.optInt("cardtype"));
			cards.add(card);
		}
	}

	public List<CardItem> getCards() {
		return cards;
	}
}
