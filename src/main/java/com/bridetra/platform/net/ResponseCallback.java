package com.bridetra.platform.net;

/**
 * Answer of an AccountRequests request: the reply, or the error code (as HttpCallback's).
 */
public interface ResponseCallback {
	void onSuccess(int code, Object data);

	void onFailure(int code, int errorCode, String data);
}
