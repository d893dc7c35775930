/*
 * Sends a request object as an HTTP POST and hands its outcome to a callback. performRequest runs
 * synchronously on a worker thread, while submitRequest is called from the UI thread and moves the
 * work onto a shared pool. All instances share one static HttpClient and the pools, and each
 * instance carries only its own cancel flag. performRequest goes through fixed steps: network
 * check, body encoding, headers, execution, status check, body read, then handleResponse and
 * deliverResult, or deliverCancel when cancelled.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Http请求 - 可以通过{@link #performRequest(BaseRequest, Callback2)}在工作线程上同步执行，不能在UI线程上执行
 * <p/>
 * - 可以通过{@link #submitRequest(BaseRequest, Callback2)}在UI线程上提交异步执行
 */
public class HttpRequestExecutor implements Cancellable {
    private static HttpClient httpClient = NetworkHelper.createHttpClient();
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private static ExecutorService workerPool = ExecutorFactory.newExecutor();

    private boolean cancelled = false;

    /**
     * Reapplies the configuration for the given context to the shared client on every call before
     * returning it.
     */
    public static HttpClient getHttpClient(Context context) {
        NetworkHelper.configureClient(context, httpClient);
        return httpClient;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static ExecutorService getWorkerPool() {
        return workerPool;
    }

    private HttpRequestExecutor() {
    }

    public static HttpRequestExecutor create() {
        HttpRequestExecutor executor = new HttpRequestExecutor();
        return executor;
    }

    public <T> void submitRequest(final BaseRequest<T> pending, Callback2<T> cb) {
        // Only the main thread may submit; the callback is wrapped in ThreadSafeCallback before
        // the request runs on the cached pool.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        } else {
            dispatchRequest(pending, cb);
        }
    }

    private <T> void dispatchRequest(final BaseRequest<T> pending, Callback2<T> cb) {
        final ThreadSafeCallback<T> wrapped = ThreadSafeCallback.wrap(cb);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                performRequest(pending, wrapped);
            }
        });
    }

    public <T> void performRequest(BaseRequest<T> request, Callback2<T> callback) {
        // Blocking network I/O is refused on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        Logger.info("GameKit", "REQUEST ACT: " + request.getAct() + " START");
        Logger.debug("GameKit", "REQUEST URL: " + request.getRequestUrl());

        // Result codes used below: -1 for no network or a connection failure, -2 for a non-2xx
        // status, and Integer.MIN_VALUE for an encoding failure or any other exception.
        if (!NetworkUtils.isNetworkAvailable(request.getContext())) {
            Logger.info("GameKit", "REQUEST ACT: " + request.getAct() + " Network Not Avaliable");
            request.setResult(-1, request.errorText("Net not connected."));
            request.deliverResult(callback);
            return;
        }

        HttpClient client = getHttpClient(request.getContext());
        byte[] dataToSend;

        HttpEntity entity = null;

        try {
            dataToSend = request.encodeBody();
            if (dataToSend == null) {
                request.setResult(Integer.MIN_VALUE, request.errorText("encode error"));
                request.deliverResult(callback);
                return;
            }

            HttpPost post = new HttpPost(request.getRequestUrl());
            request.prepareHeaders(post);
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(dataToSend);
            post.setEntity(byteArrayEntity);
            Logger.info("GameKit", "REQUEST ACT: " + request.getAct() + " EXECUTE START");
            HttpResponse response = client.execute(post);
            entity = response.getEntity();
            Logger.info("GameKit", "REQUEST ACT: " + request.getAct() + " EXECUTE END");

            // Cancellation is checked only after the response arrives and again after the body is
            // read. A cancel before that still lets the request run, and it then ends with
            // deliverCancel instead of a result.
            if (cancelled) {
                request.deliverCancel(callback);
                return;
            }

            StatusLine line = response.getStatusLine();
            int httpCode = line.getStatusCode();

            // Accepts only 200 through 299; e.g. a 304 or 404 reports -2 with text formatted from
            // "http %d".
            if (httpCode < HttpStatus.SC_OK || httpCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                Logger.info("GameKit", "REQUEST ACT: " + request.getAct() + " HTTP ERR: " + httpCode);
                request.setResult(-2, request.formatErrorText("http %d", httpCode));
                request.deliverResult(callback);
                return;
            }
            // The body is copied in reads of up to 512 bytes into a buffer that starts at 1024
            // bytes and grows as needed.
            ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
            byte[] responseData = new byte[512];
            int read = -1;
            InputStream in = entity.getContent();

            while ((read = in.read(responseData)) != -1) {
                buffer.append(responseData, 0, read);
            }

            // Consumes the entity once the body is read; the finally block repeats this for the
            // paths that return or fail earlier.
            consumeEntity(entity);

            if (cancelled) {
                request.deliverCancel(callback);
                return;
            }

            request.handleResponse(buffer.toByteArray());
            request.deliverResult(callback);
            return;
        } catch (ClientProtocolException e) {
            Logger.debug(HttpRequestExecutor.class.getSimpleName(), e.toString());
            failConnect(request, callback);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.debug(HttpRequestExecutor.class.getSimpleName(), e.toString());
            failConnect(request, callback);
            e.printStackTrace();
        } catch (Exception e) {
            Logger.debug(HttpRequestExecutor.class.getSimpleName(), e.toString());
            failRequest(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            consumeEntity(entity);
        }
    }

    /** 这里会关闭inputStream */
    private void consumeEntity(HttpEntity entity) {
        try {
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private <T> void failRequest(BaseRequest<T> request, Callback2<T> callback, String msg) {
        request.setResult(Integer.MIN_VALUE, msg);
        request.deliverResult(callback);
    }

    private <T> void failConnect(BaseRequest<T> request, Callback2<T> callback) {
        request.setResult(-1, request.errorText("connect error"));
        request.deliverResult(callback);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
