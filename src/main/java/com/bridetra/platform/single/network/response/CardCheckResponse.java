package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a quick-pay card check (134): whether the card was recognised ("result": "1" yes),
 * the card ("cardid"), its kind ("cardtype": "1" credit, "2" debit) and the pay session
 * ("sessionid").
 */
public class CardCheckResponse extends ResponseData {

	private String cardResult;
	private String cardId;
	private String cardType;
	private String sessionId;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		cardResult = json.optString("result");
		cardId = json.optString("cardid", null);
		cardType = json.optString("cardtype", null);
		sessionId = json.optString("sessionid", null);
	}

	public String getCardResult() {
		return cardResult;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCardType() {
		return cardType;
	}

	public String getSessionId() {
		return sessionId;
	}
}
