package com.bridetra.platform.ui.bean;

import com.bridetra.platform.model.ResponseData;

public class UserInfoBean extends ResponseData {

	public String getContent() {
		return get("content");
	}

	public String getDate() {
		return get("date");
	}

	public String getId() {
		return get("id");
	}

	public String getImageUrl() {
		return get("imageurl");
	}

	public String getReadStatus() {
		return get("readstatus");
	}

	public String getSource() {
		return get("source");
	}

	public String getTitle() {
		return get("title");
	}

	public int getType() {
		return data.optInt("type", 0);
	}

	public String getUrl() {
		return get("url");
	}

	public void setReadStatus(String readstatus) {
		set("readstatus", readstatus);
	}

	public void setType(int type) {
		set("type", type);
	}
}
