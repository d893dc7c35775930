package com.bridetra.platform.model;

public class CashCardItem extends ResponseData {

	public String getEndDate() {
		return get("enddate");
	}

	public String getNumber() {
		return get("number");
	}

	public String getPlatformFlag() {
		return get("platformflag");
	}

	public String getPlatformType() {
		return get("platformtype");
	}

	public String getStartDate() {
		return get("startdate");
	}

	public String getUseState() {
		return get("usestate");
	}
}
