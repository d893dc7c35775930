package com.bridetra.platform.ui.entity;

import com.bridetra.platform.model.ResponseData;

public class CommonQuestionItem extends ResponseData {

	public String getTitle() {
		return get("title");
	}
}
