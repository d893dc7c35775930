package com.bridetra.platform.model;

public class IntroduceItem extends ResponseData {

	public String getAnswer() {
		return get("answer");
	}

	public String getQuestion() {
		return get("question");
	}
}
