package com.bridetra.platform.model;

public class NumberBoxItem extends ResponseData {

	public String getContent() {
		return get("content");
	}

	public String getEndTime() {
		return get("endtime");
	}

	public String getLogoUrl() {
		return get("logourl");
	}

	public String getNumber() {
		return get("number");
	}

	public String getTitle() {
		return get("title");
	}

	public String getValue() {
		return get("value");
	}
}
