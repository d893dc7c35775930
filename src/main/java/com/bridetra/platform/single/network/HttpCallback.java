package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.BaseResponse;

/**
 * Hears back from a request of the SDK's network client: the request's tag (its type) comes back
 * with each answer, and the request id that the send returned.
 */
public interface HttpCallback {

	/** Why a request got no answer. */
	enum HttpError {
		/** No connection could be made, or it broke. */
		NETWORK_ERROR,
		/** The server did not answer in time. */
		TIMEOUT
	}

	/** The server answered with result code 0. */
	void onSuccess(int requestType, BaseResponse response, int requestId);

	/** The request got no answer. */
	void onError(HttpError error, int requestId);

	void onProgress(long current, long total, int requestId);

	/** The request failed with the server's result code, or with a transport failure's code. */
	void onFailure(int requestType, int requestId, int code, String message);
}
