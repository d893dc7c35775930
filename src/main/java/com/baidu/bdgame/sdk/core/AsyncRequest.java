/*
 * Adapts a request and its callback to the main-thread callback lifecycle: starting submits the
 * request with the callback to a new executor, cancel stops that executor, and onResult hands
 * status and message to the callback with a null third argument.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;

public class AsyncRequest<T> extends MainThreadCallback {

    private BaseRequest<T> request;
    private Callback2<T> callback;
    private HttpRequestExecutor requestQueue;

    public AsyncRequest(Context context, BaseRequest<T> request, Callback2<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onResult(Context reqCtx, int status, String message) {
        if (callback != null) {
            callback.onResult(status, message, null);
        }
    }

    @Override
    protected final void onFinish(Context context) {
        // nothing to do
    }

    @Override
    public final void onStart(Context context) {
        // Each start creates a new executor and replaces the reference, so only the latest one can
        // be cancelled.
        this.requestQueue = HttpRequestExecutor.create();
        requestQueue.submitRequest(request, callback);
    }

    @Override
    public final void cancel() {
        // This is null before onStart runs or after an earlier cancel, so a repeated cancel does
        // nothing.
        if (requestQueue != null) {
            requestQueue.cancel();
            requestQueue = null;
        }
    }

}
