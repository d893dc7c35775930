package com.bridetra.platform.single.item;

import org.json.JSONObject;

/**
 * What a won prize gives: the phone and account it was bound to, its description, up to five
 * values (the code first), and, for a prize of a game, the game (extra: its JSON text until read
 * into a RecommendGameData).
 */
public class GameAttribute {

	private String phone;
	private String baiduId;
	private String description;
	private final String[] values = new String[6];
	private Object extra;

	/** A prize's attributes as the lottery's answers give them (null for none). */
	public static GameAttribute parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		GameAttribute attribute = new GameAttribute();
		attribute.phone = json.optString("phone", null);
		attribute.baiduId = json.optString("baiduid", null);
		attribute.description = json.optString("description", null);
		attribute.values[1] = json.optString("code", null);
		for (int i = 2; i <= 5; i++) {
			attribute.values[i] = json.optString("value" + i, null);
		}
		attribute.extra = json.optString("extra", null);
		return attribute;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBaiduId() {
		return baiduId;
	}

	public void setBaiduId(String baiduId) {
		this.baiduId = baiduId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The i-th line (1 to 5) that the lottery screen shows: the description, then the code and the other values; null for none. */
	public String getValue(int i) {
		return i == 1 ? description : values[i - 1];
	}

	public void setCode(String code) {
		values[1] = code;
	}

	public void setSecondValue(String value) {
		values[2] = value;
	}

	public void setThirdValue(String value) {
		values[3] = value;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
}
