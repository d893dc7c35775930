package com.bridetra.platform.model;

public class MenuItem extends ResponseData {

	public int getIcon() {
		return data.optInt("icon", 0);
	}

	public String getName() {
		return get("name");
	}

	/** The item's count (unread messages, gifts). */
	public String getValue() {
		return get("value");
	}

	public String getUrl() {
		return get("url");
	}

	public void setName(String name) {
		set("name", name);
	}
}
