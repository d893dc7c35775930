package com.bridetra.platform.i;

/**
 * Starts, queues and cancels server requests, identified by integer task ids.
 */
public interface RequestController {
	int startRequest(String url, int requestType, String body, ReplyListener callback);
	int queueRequest(String url, String body, ReplyListener callback);
	void cancelRequest(int taskId);
	void cancelAll();
}
