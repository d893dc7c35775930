/*
 * Declares one callback that reports, as a boolean, whether an operation succeeded.
 */
package com.baidu.bdgame.sdk.core;

public interface ResultListener {

	public void onResult(boolean success);
	
}
