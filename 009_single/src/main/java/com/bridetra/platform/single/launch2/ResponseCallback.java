package com.bridetra.platform.single.launch2;

import android.content.Context;

/**
 * A manager of the start-up that sends its requests when started. Some managers name their start
 * startRequest, the others start; either call reaches the one a manager has.
 */
public interface ResponseCallback {
	/**
	 * Overriding startRequest alone serves both names. Overriding neither makes start do nothing.
	 */
	default void start(Context context) {
		startRequest(context);
	}

	default void startRequest(Context context) {
	}
}
