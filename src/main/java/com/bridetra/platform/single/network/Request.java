package com.bridetra.platform.single.network;

import android.os.Handler;

import com.bridetra.platform.single.network.ResponseMessage.MessageType;
import com.bridetra.platform.single.network.response.ResponseData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request of RequestManager, run by LoginSession off the main thread. The body is posted to
 * the URL and the JSON answer is parsed into the answer class of the request's tag; with a save
 * path the URL's file is fetched there instead, with its progress. The outcome reaches the handler
 * as a ResponseMessage carrying this request's hashCode.
 */
public class Request implements Runnable {

    private String url;
    private String body;
    private int tag;
    private int timeout;
    private Handler handler;
    private String savePath;
    private volatile boolean cancelled;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            post(new ResponseMessage(MessageType.NetCancel, hashCode()));
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (savePath == null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                fail(savePath == null ? MessageType.NetFailure : MessageType.NetDownloadFailure, status,
                        "HTTP " + status);
            } else if (savePath == null) {
                answer(read(connection.getInputStream()));
            } else {
                download(connection);
            }
        } catch (Exception e) {
            fail(savePath == null ? MessageType.NetFailure : MessageType.NetDownloadFailure, -1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void answer(String text) {
        ResponseData data = ResponseTypes.create(tag);
        try {
            data.parse(new JSONObject(text));
        } catch (Exception e) {
            fail(MessageType.NetFailure, -2, "unreadable answer: " + e.getMessage());
            return;
        }
        ResponseMessage message = new ResponseMessage(
                cancelled ? MessageType.NetCancel : MessageType.NetSuccess, hashCode());
        message.responseData = data;
        post(message);
    }

    private void download(HttpURLConnection connection) throws Exception {
        long total = connection.getContentLength();
        long done = 0;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(savePath);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (cancelled) {
                    post(new ResponseMessage(MessageType.NetCancel, hashCode()));
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                ResponseMessage progress = new ResponseMessage(MessageType.NetDownloadling, hashCode());
                progress.downloaded = done;
                progress.total = total;
                post(progress);
            }
        } finally {
            out.close();
            in.close();
        }
        post(new ResponseMessage(MessageType.NetDownloadSuccess, hashCode()));
    }

    private void fail(MessageType type, int code, String message) {
        ResponseMessage failure = new ResponseMessage(cancelled ? MessageType.NetCancel : type, hashCode());
        failure.errorCode = code;
        failure.errorMsg = message;
        post(failure);
    }

    private void post(ResponseMessage message) {
        if (handler != null) {
            handler.obtainMessage(0, message).sendToTarget();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
