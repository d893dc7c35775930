/*
 * Declares a single no-argument completion hook, onDone, returning nothing.
 */
package com.baidu.bdgame.sdk.core;

public interface Callback {

	public void onDone();

}
