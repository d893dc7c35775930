package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.CardItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to asking for the quick pay cards bound to the payer (request 135): one item per bound
 * card ("bindlist": bind id, bank name, last digits, pay type and card type).
 */
public class QuickpayResponse extends BaseResponse {

	private List<CardItem> bindingList;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		bindingList = new ArrayList<CardItem>();
		JSONArray list = json.optJSONArray("bindlist");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject card = list.getJSONObject(i);
			CardItem item = new CardItem();
			item.setTitle(card.optString("bindid"));
			item.setSubtitle(card.optString("bankname"));
			item.setSummary(card.optString("lastnum"));
			item.setFooter(card.optString("paytype"));
			item.setPosition(card.optInt("cardtype"));
			bindingList.add(item);
		}
	}

	public List<CardItem> getBindingList() {
		return bindingList;
	}
}
