package com.bridetra.platform.ui.entity;

import com.bridetra.platform.model.ResponseData;

public class PrivateQuestionItem extends ResponseData {

	public String getReply() {
		return get("reply");
	}

	public String getStatus() {
		return get("status");
	}

	public String getTime() {
		return get("time");
	}

	public String getTitle() {
		return get("title");
	}
}
