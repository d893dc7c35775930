/*
 * Routes network results back to per-request callbacks. It acts as the ResponseListener for
 * requests sent through the RequestSender taken from NetworkManager, and when a success or failure
 * arrives it looks up a Callback by request id in a SparseArray. Each lookup is followed by
 * removal of that id, so a registered callback fires at most once.
 */
package com.bridetra.platform.single.network;

import android.util.SparseArray;

import com.bridetra.platform.single.network.response.ResponseData;

import java.util.List;

public class RequestDispatcher implements ResponseListener {
    private static RequestDispatcher instance;

    private SparseArray<Callback> callbacks;
    private RequestSender requestSender;

    /**
     * Created lazily on the first call; the constructor also triggers NetworkManager's own lazy
     * setup.
     */
    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    private RequestDispatcher() {
        callbacks = new SparseArray<RequestDispatcher.Callback>();
        requestSender = NetworkManager.getRequestSender();
    }

    @SuppressWarnings("unused")
    private int requestCount;

    private void registerCallback(int requestId, Callback callback) {
        callbacks.put(requestId, callback);
    }

    private void unregisterCallback(int requestId) {
        callbacks.remove(requestId);
    }

    public void cancelRequest(int requestId) {
        // 取消对应的 请求
        requestSender.cancelRequest(requestId);
    }

    public int sendPostRequest(String url, String json, Callback cb) {
        return 0;
    }

    public int batchRequest(List<String> reqeustUrls, Callback cb) {

        return 0;
    }

    public int sendDownloadRequest(String url, String savePath, Callback cb) {

        return 0;
    }

    @Override
    public void onSuccess(int requestTag, ResponseData data, int requestId) {
        // Stamps the request id onto the response before handing it over; the id is removed even
        // when no callback was found.
        Callback cb = callbacks.get(requestId);
        if (cb != null) {
            // The data must be non-null here; RequestManager only calls onSuccess with non-null
            // data.
            data.setRequestId(requestId); // 设置requestId
            cb.onResult(data);
        }

        unregisterCallback(requestId);
    }

    @Override
    public void onStatus(DownloadState state, int requestId) {

    }

    @Override
    public void onProgress(long downloaded, long total, int requestId) {

    }

    @Override
    public void onFailure(int requestTag, int requestId, int errCode, String errMsg) {
        // Uses the same lookup-then-remove order as onSuccess and passes the error details through
        // unchanged.
        Callback cb = callbacks.get(requestId);
        if (cb != null) {
            cb.onError(requestTag, requestId, errCode, errMsg);
        }

        unregisterCallback(requestId);
    }

    public interface Callback {
        void onResult(ResponseData res);
        void onError(int requestTag, int requestId, int errCode, String errMsg);
    }
}
