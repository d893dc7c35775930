/*
 * Result carrying two strings, first and second, both null until set; nothing here says what
 * either holds.
 */
package com.bridetra.platform.single.network.result;

public class StringPairResult extends BaseResult {
	private String first;
	private String second;

	public void setFirst(String first) {
		this.first = first;
	}

	public void setSecond(String second) {
		this.second = second;
	}
	
	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}
}
