package com.bridetra.platform.model;

public class ChargeCardItem extends ResponseData {

	public String getDate() {
		return get("date");
	}

	public String getNumber() {
		return get("number");
	}

	public String getPassword() {
		return get("password");
	}

	public String getType() {
		return get("type");
	}

	public String getValue() {
		return get("value");
	}
}
