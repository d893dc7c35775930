package com.bridetra.platform;

/**
 * Result of the login-state check at init: 1 when logged in, 0 otherwise.
 */
public abstract class LoginResultCallback {
	protected abstract void onResult(int result);

	/** Hands the result to onResult, for checkers outside this package. */
	public final void report(int result) {
		onResult(result);
	}
}
