package com.bridetra.platform.ui.model;

import com.bridetra.platform.model.ResponseData;

public class ActivityItem extends ResponseData {

	public String getContent() {
		return get("content");
	}

	public String getId() {
		return get("id");
	}

	public String getImageUrl() {
		return get("imageurl");
	}

	public String getStatus() {
		return get("status");
	}

	public String getTitle() {
		return get("title");
	}
}
