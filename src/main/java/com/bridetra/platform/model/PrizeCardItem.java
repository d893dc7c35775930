package com.bridetra.platform.model;

public class PrizeCardItem extends ResponseData {

	public String getCardCode() {
		return get("cardcode");
	}

	public String getCardId() {
		return get("cardid");
	}

	public String getEndTime() {
		return get("endtime");
	}

	public String getStartTime() {
		return get("starttime");
	}

	public String getState() {
		return get("state");
	}

	public String getTitle() {
		return get("title");
	}
}
