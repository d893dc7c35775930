package com.bridetra.platform.i;

import com.bridetra.platform.j.ServerReply;

/**
 * Callbacks for a download job's progress, state changes and final result.
 */
public interface DownloadListener {

	public static enum DownloadState {
		/**
		 * The states a download job moves through, from init to complete or error.
		 */
		EDlsInit, EDlsDownLoading, EDlsDownLoadComplete, EDlsDownLoadErr
	};
	public void onTaskUpdate(int taskId, ServerReply reply, int requestType);
	public void onStateChanged(DownloadState state, int downloadJobId);
	public void onBytesProgress(long received, long total, int downloadJobId);
	public void onResult(int taskId, int httpStatus, int errorCode, String message);
}
