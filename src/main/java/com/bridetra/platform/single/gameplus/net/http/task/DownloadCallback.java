package com.bridetra.platform.single.gameplus.net.http.task;

/**
 * What a download reports, on the main thread: progress, the result, or the failure with the
 * HTTP status (errorNo, 0 when the transfer itself failed).
 */
public abstract class DownloadCallback<T> {

    public void onProgress(long total, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable throwable, int errorNo, String strMsg) {
    }
}
