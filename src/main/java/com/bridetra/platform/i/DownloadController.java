package com.bridetra.platform.i;

/**
 * Starts, queues and cancels downloads, identified by integer job ids.
 */
public interface DownloadController {
	int startDownload(String downloadUrl, int jobId, String description, DownloadListener callback);
	int queueDownload(String downloadUrl, String description, DownloadListener callback);
	void cancelDownload(int jobId);
	void cancelAll();
}
