package com.bridetra.platform.single.net;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.HeartbeatResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the requests of the service-side screens (the anti-addiction heartbeat): the body is
 * posted to the URL and the answer, read as the tag's response type (603: HeartbeatResponse, any
 * other: BaseResponse), goes to the listener on the main thread. Result code 0 goes to onResponse;
 * another code, or a failed transport (1000 no connection, 1001 timeout, -1 unreadable), to
 * onError.
 */
public class NetworkManager {

	private static NetworkManager instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicInteger nextId = new AtomicInteger(1);

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public int request(final String url, final int tag, final String body, final RequestListener listener) {
		final int requestId = nextId.getAndIncrement();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BaseResponse response = tag == 603 ? new HeartbeatResponse() : new BaseResponse();
				int code;
				String message;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
					out.close();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						text.write(buf, 0, n);
					}
					in.close();
					response.parse(new JSONObject(text.toString("UTF-8")));
					code = response.getResultCode();
					message = response.getErrorMessage();
				} catch (SocketTimeoutException e) {
					code = 1001;
					message = e.toString();
					deliverStatus(listener, RequestListener.Status.TIMEOUT, requestId);
				} catch (java.io.IOException e) {
					code = 1000;
					message = e.toString();
					deliverStatus(listener, RequestListener.Status.NETWORK_ERROR, requestId);
				} catch (Exception e) {
					code = -1;
					message = e.toString();
				}
				deliver(listener, tag, requestId, code, message, response);
			}
		});
		return requestId;
	}

	private void deliverStatus(final RequestListener listener, final RequestListener.Status status,
			final int requestId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStatusChanged(status, requestId);
			}
		});
	}

	private void deliver(final RequestListener listener, final int tag, final int requestId,
			final int code, final String message, final BaseResponse response) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					listener.onResponse(tag, response, requestId);
				} else {
					listener.onError(tag, requestId, code, message);
				}
			}
		});
	}
}
