package com.bridetra.platform.single.item;

import com.bridetra.platform.single.test.response.ResponseData;

/**
 * A bound bank card of the bind list (bindlist).
 */
public class BankCardItem {
	private String bindId;
	private String cardLast;
	private String cardName;
	private String cardType;
	private int position;

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public void setCardLast(String cardLast) {
		this.cardLast = cardLast;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getBindId() {
		return bindId;
	}

	/**
	 * Fills the card from a simulator answer, with the keys of the bind list: payType is the card
	 * type and cardType the position, as parseBindList reads them.
	 */
	public void parse(ResponseData data) {
		if (data.fields == null) {
			return;
		}
		bindId = valueOf(data.fields.get("bindId"));
		cardLast = valueOf(data.fields.get("cardLast"));
		cardName = valueOf(data.fields.get("cardName"));
		cardType = valueOf(data.fields.get("payType"));
		Object type = data.fields.get("cardType");
		if (type != null) {
			position = Integer.parseInt(String.valueOf(type));
		}
	}

	private static String valueOf(Object value) {
		return value == null ? null : String.valueOf(value);
	}
}
