/*
 * Callbacks that a RequestSender reports into: success or failure for each request id and tag,
 * plus status and downloaded-versus-total progress for downloads, whose possible states are listed
 * in DownloadState.
 */
package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.ResponseData;

public interface ResponseListener {

    public enum DownloadState {
        EDlsInit,
        EDlsDownLoading,
        EDlsDownLoadComplete,
        EDlsDownLoadErr;
    }

    void onSuccess(int requestTag, ResponseData data, int requestId);

    void onStatus(DownloadState state, int requestId);

    void onProgress(long downloaded, long total, int requestId);

    void onFailure(int requestTag, int requestId, int errCode, String errMsg);
}
