package com.bridetra.platform.i;

import com.bridetra.platform.j.ServerReply;

/**
 * Callbacks for a request's progress, state changes and reply.
 */
public interface ReplyListener {

	public static enum RequestState {
		/**
		 * The states a request moves through, from init to complete or error.
		 */
		EDlsInit, EDlsDownLoading, EDlsDownLoadComplete, EDlsDownLoadErr
	};
	public void onTaskUpdate(int taskId, ServerReply reply, int requestType);
	public void onStateChanged(RequestState state, int taskId);
	public void onBytesProgress(long received, long total, int taskId);
	public void onResult(int taskId, int httpStatus, int errorCode, String message);
}
