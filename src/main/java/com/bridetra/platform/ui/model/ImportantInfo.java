package com.bridetra.platform.ui.model;

import java.io.Serializable;

/**
 * The important notice that the floating window shows on top of its panel (for a guest: the
 * hint to upgrade the account); the message page opens it.
 */
public class ImportantInfo implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
