package com.bridetra.platform.model;

public class PointHistoryItem extends ResponseData {

	public String getAmount() {
		return get("amount");
	}

	public String getDescription() {
		return get("description");
	}

	public String getTime() {
		return get("time");
	}

	public String getType() {
		return get("type");
	}
}
