package com.bridetra.platform.single.item;

import org.json.JSONObject;

/**
 * One prize on the lottery's turntable: its name, type (5: no prize), its sign (the id the award
 * is claimed with) and whether claiming it needs a phone verify code (verify flag 1).
 */
public class ChoiceItem {

	private String name;
	private int type;
	private String sign;
	private int verifyFlag;

	/** A prize as the lottery's answers give it. */
	public static ChoiceItem parse(JSONObject json) {
		ChoiceItem item = new ChoiceItem();
		item.name = json.optString("name");
		item.type = json.optInt("type");
		item.sign = json.optString("sign");
		item.verifyFlag = json.optInt("verify_flag");
		return item;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getVerifyFlag() {
		return verifyFlag;
	}
}
