package com.bridetra.platform.account;

/**
 * Cancels the account requests that are running.
 */
public interface CancelHandler {
	void cancel();
}
