/*
 * Implements every DownloadListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs and the rest do nothing.
 */
package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.result.BaseResult;

public class DownloadListenerAdapter implements DownloadListener {

	@Override
	public void onTaskResult(int type, BaseResult result, int requestId) {
	}

	@Override
	public void onStateChanged(DownloadState state, int tag) {
	}

	@Override
	public void onProgressUpdate(long current, long total, int tag) {
	}

	@Override
	public void onError(int type, int httpStatus, int errorCode, String message) {
	}

}
