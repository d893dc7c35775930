package com.bridetra.platform.net;

import com.bridetra.platform.model.ResponseData;

/**
 * Answer of an HttpManager request, on the main thread: onSuccess with the reply read by its
 * request type, or onFailure(requestType, httpStatus, errorCode, message) with 504, 1000, 1001,
 * 1017 or the server's error code (1004: the session expired).
 */
public interface HttpCallback {

	enum CallbackStatus {
		STARTED, FINISHED
	}

	void onStatus(CallbackStatus status, int requestType);

	void onProgress(long current, long total, int requestType);

	void onSuccess(int requestType, ResponseData data, int taskId);

	void onFailure(int requestType, int httpStatus, int errorCode, String message);
}
