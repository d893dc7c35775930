package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the list of the game cards the cashier takes (146): the list's version
 * ("versioncode") and the cards ("cardlist"), each with its id, name and price list (selection
 * type and the prices it takes, comma-separated). GameCardDao imports the list as its JSON text.
 */
public class CardListResponse extends ResponseData {

	public static final String KEY_ID = "id";
	public static final String KEY_CARD_NAME = "cardname";
	public static final String KEY_PRICE_LIST = "pricelist";
	public static final String KEY_SEL_TYPE = "seltype";
	public static final String KEY_SEL_PRICE = "selprice";

	private int versionCode;
	private String cardListJson;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		versionCode = json.optInt("versioncode");
		cardListJson = json.has("cardlist") ? json.getJSONArray("cardlist").toString() : null;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getCardListJson() {
		return cardListJson;
	}
}
