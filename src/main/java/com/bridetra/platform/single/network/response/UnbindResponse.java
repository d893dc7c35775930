package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to unbinding a bank card (133): the bind id of the card unbound ("bindid").
 */
public class UnbindResponse extends ResponseData {

	private String cardId;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		cardId = json.optString("bindid", null);
	}

	public String getCardId() {
		return cardId;
	}
}
