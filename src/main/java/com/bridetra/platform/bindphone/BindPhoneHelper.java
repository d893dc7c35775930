package com.bridetra.platform.bindphone;

/**
 * Looks for the verify code that the platform sent by SMS.
 */
public interface BindPhoneHelper {
	/** Reads the newest messages again. */
	void query();

	/** The code found by the last query, or null. */
	String getVerifyCode();
}
