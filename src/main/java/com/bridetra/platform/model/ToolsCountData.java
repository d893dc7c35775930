package com.bridetra.platform.model;

public class ToolsCountData extends ResponseData {

	public String getCashCardCount() {
		return get("cashcardcount");
	}

	public String getChargeCardCount() {
		return get("chargecardcount");
	}

	public String getPrizeCardCount() {
		return get("prizecardcount");
	}
}
