package com.bridetra.platform.ui.model;

import com.bridetra.platform.model.ResponseData;

public class SuspensionItem extends ResponseData {

	public String getName() {
		return get("name");
	}

	public String getValue() {
		return get("value");
	}

	public void setIcon(int icon) {
		set("icon", icon);
	}

	public void setIndex(int index) {
		set("index", index);
	}

	public void setName(String name) {
		set("name", name);
	}

	public void setValue(String value) {
		set("value", value);
	}

	public int getIcon() {
		return data.optInt("icon", 0);
	}
}
