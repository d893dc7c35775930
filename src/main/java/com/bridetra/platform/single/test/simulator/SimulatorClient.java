/*
 * Stands in for the network client, answering requests from a ResponseSource instead of sending
 * them anywhere. sendRequest logs the body and queues a PendingRequest on a Handler to run after
 * delayMillis. The PendingRequest tries the tag lookup, then the URL lookup, then the body lookup,
 * and reports either the result or ERROR_NO_DATA to the listener. One instance is shared through
 * getInstance, and the Context passed on the first call is the only one kept.
 */
package com.bridetra.platform.single.test.simulator;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkClient;
import com.bridetra.platform.single.test.response.ResponseData;

public class SimulatorClient implements NetworkClient {
    static int counter = 0;

    Context context;

    ResponseSource responseSource;

    private static SimulatorClient instance = null;

    /**
     * Read at each sendRequest, so a change affects only requests sent afterwards.
     */
    public int delayMillis = 3000;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * this client, so responses are delivered on that thread.
     */
    Handler handler = new Handler();

    private SimulatorClient(Context context) {
        this.context = context;
        responseSource = new AssetResponseSource(context);
    }

    public static synchronized SimulatorClient getInstance(Context mContext) {
        if (instance == null) {
            instance = new SimulatorClient(mContext);
        }
        return instance;
    }

    @Override
    public int sendRequest(String url, int what, String data, DownloadListener callback) {
        Log.d("requestbody", "tag = " + what + " ;" + data);
        handler.postDelayed(new PendingRequest(url, what, data, callback), this.delayMillis);
        // Every request gets task id 0, and cancelRequest does nothing, so a queued response
        // cannot be withdrawn.
        return 0;
    }

    @Override
    public int sendSimpleRequest(String url, String data, DownloadListener callback) {
        return 0;
    }

    @Override
    public void cancelRequest(int taskid) {

    }

    @Override
    public void release() {

    }

    class PendingRequest implements Runnable {
        String url;
        int tag;
        String body;
        DownloadListener listener;

        public PendingRequest(String url, int tag, String body, DownloadListener callback) {
            super();
            this.url = url;
            this.tag = tag;
            this.body = body;
            this.listener = callback;
        }

        @Override
        public void run() {
            ResponseData data = null;
            // The tag lookup must come first, because it sets the request code and file stem that
            // getResponseByBody depends on.
            data = responseSource.getResponseByTag(tag);
            if (data == null) {
                data = responseSource.getResponseByUrl(url);
                if (data == null) {
                    data = responseSource.getResponseByBody(body);
                }
            }
            if (data != null) {
                listener.onTaskResult(tag, data, 1);
            } else {
                listener.onError(tag, 0, ResponseData.ERROR_NO_DATA, "无返回数据");
            }
        }
    }
}
