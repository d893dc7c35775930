/*
 * Same text and enabled pair as StringFlagBean, but the fields are package-private, so classes in
 * this package can read them directly.
 */
package com.bridetra.platform.single.util;

// 字符串结构定义
public class StringFlagHolder {
	String text;
	boolean enabled;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
