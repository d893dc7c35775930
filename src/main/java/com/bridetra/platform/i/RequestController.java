package com.bridetra.platform.i;

/**
 * Starts, queues and cancels server requests, identified by integer task ids.
 */
public interface RequestController {
	int startDownload(String downloadUrl, int jobId, String description, ReplyListener callback);
	int queueDownload(String downloadUrl, String description, ReplyListener callback);
	void cancelDownload(int jobId);
	void cancelAll();
}
