/*
 * Mutable pair of a text and an enabled flag, null and false until set.
 */
package com.bridetra.platform.single.util;

public class StringFlagBean{
	private boolean enabled;
	private String text;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
