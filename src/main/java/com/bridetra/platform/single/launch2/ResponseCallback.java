package com.bridetra.platform.single.launch2;

import android.content.Context;

/**
 * A manager of the start-up that sends its requests when started. Some managers name their start
 * startRequest, the others start; either call reaches the one a manager has.
 */
public interface ResponseCallback {
	ThreadLocal<Boolean> STARTING = new ThreadLocal<>();

	default void start(Context context) {
		startRequest(context);
	}

	default void startRequest(Context context) {
		if (Boolean.TRUE.equals(STARTING.get())) {
			return;
		}
		STARTING.set(Boolean.TRUE);
		try {
			start(context);
		} finally {
			STARTING.remove();
		}
	}
}
