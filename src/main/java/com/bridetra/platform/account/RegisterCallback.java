package com.bridetra.platform.account;

/**
 * Result of an account request. onFailure's message is the request's task id, as text.
 */
public interface RegisterCallback {
	void onSuccess(int code, Object data);

	void onFailure(int code, int errorCode, String msg);
}
