package com.bridetra.platform.single.net;

import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * Hears back from a request that the service-side screens (order polling, anti-addiction
 * heartbeat) send. The request's tag comes back with each answer.
 */
public interface RequestListener {

	/** Why a request ended without an answer. */
	enum Status {
		/** No connection could be made, or it broke. */
		NETWORK_ERROR,
		/** The server did not answer in time. */
		TIMEOUT
	}

	/** The server answered with result code 0; the answer is the tag's response type. */
	void onResponse(int requestType, BaseResponse response, int requestId);

	/** The request ended without an answer. */
	void onStatusChanged(Status status, int requestId);

	void onProgress(long current, long total, int requestId);

	/** The request failed with the server's result code, or with a transport failure's code. */
	void onError(int requestType, int requestId, int code, String message);
}
