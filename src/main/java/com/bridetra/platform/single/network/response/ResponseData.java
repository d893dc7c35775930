package com.bridetra.platform.single.network.response;

/**
 * The name one version of the code gives to the server's answer (see BaseResponse). Answers that
 * both versions read extend this class, so either name can be cast to them.
 */
public class ResponseData extends BaseResponse {

	private int requestId;

	/** The id of the request that this answers (RequestDispatcher sets it). */
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
}
