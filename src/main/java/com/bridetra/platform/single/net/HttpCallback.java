package com.bridetra.platform.single.net;

import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * Hears back from a request that HttpClient sent. The request's tag (its type) comes back with
 * each answer, and the request id that the send returned.
 */
public interface HttpCallback {

	/** Why a request got no answer. */
	enum HttpError {
		/** No connection could be made, or it broke. */
		NETWORK_ERROR,
		/** The server did not answer in time. */
		TIMEOUT
	}

	/** The server answered with result code 0; the answer is the tag's response type. */
	void onSuccess(int requestType, BaseResponse response, int requestId);

	/** The request got no answer; onFailure follows with the code of the failure. */
	void onError(HttpError error, int requestId);

	void onProgress(long current, long total, int requestId);

	/**
	 * The request failed: code is the server's result code when it answered with one other than
	 * 0, else 1000 (no connection), 1001 (timeout), the HTTP status, or -1 for an answer that could
	 * not be read.
	 */
	void onFailure(int requestType, int requestId, int code, String message);
}
