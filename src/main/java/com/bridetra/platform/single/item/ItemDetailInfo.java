package com.bridetra.platform.single.item;

import org.json.JSONObject;

/**
 * One line of the lottery's prize record: the prize (id, name, type, sign, verify flag), the date
 * it was won, whether it was claimed (status 0: not yet, 1: claimed, 2: expired) and what it gave.
 */
public class ItemDetailInfo {

	private String id;
	private String name;
	private String date;
	private int type;
	private int status;
	private String sign;
	private int verifyFlag;
	private GameAttribute attribute;

	/** A record line as the lottery's history answer gives it. */
	public static ItemDetailInfo parse(JSONObject json) {
		ItemDetailInfo info = new ItemDetailInfo();
		info.id = json.optString("id");
		info.name = json.optString("name");
		info.date = json.optString("date");
		info.type = json.optInt("type");
		info.status = json.optInt("status");
		info.sign = json.optString("sign");
		info.verifyFlag = json.optInt("verify_flag");
		info.attribute = GameAttribute.parse(json.optJSONObject("attribute"));
		return info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public int getVerifyFlag() {
		return verifyFlag;
	}

	public GameAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(GameAttribute attribute) {
		this.attribute = attribute;
	}
}
