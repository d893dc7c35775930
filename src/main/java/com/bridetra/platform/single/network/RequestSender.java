/*
 * Declares sending by URL with a tag and body, as a POST, or as a download to a save path, with
 * each send reporting to a ResponseListener, plus cancelling one request by id or all at once.
 */
package com.bridetra.platform.single.network;

public interface RequestSender {

    public int sendRequest(String url, int requestTag, String requestBody, ResponseListener listener);

    public int sendDownloadRequest(String url, String savePath, ResponseListener listener);

    public void cancelRequest(int requestId);

    public void cancelAll();

    public int sendPostRequest(String url, int requestTag, String requestBody, ResponseListener listener);
}
