/*
 * Result carrying a single count, zero until setCount is called.
 */
package com.bridetra.platform.single.network.result;

public class CountResult extends BaseResult {
	int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
