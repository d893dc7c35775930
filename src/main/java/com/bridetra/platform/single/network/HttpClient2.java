package com.bridetra.platform.single.network;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.item.VerifyOpenInfo;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.CardListResponse;
import com.bridetra.platform.single.network.response.DownloadItem;
import com.bridetra.platform.single.network.response.GameListResponse;
import com.bridetra.platform.single.network.response.ItemListResponse;
import com.bridetra.platform.single.network.response.OrderResponse;
import com.bridetra.platform.single.network.response.PayChannelResponse;
import com.bridetra.platform.single.network.response.PayResponse;
import com.bridetra.platform.single.network.response.PropsResponse;
import com.bridetra.platform.single.network.response.QueryInitCmFlagResult;
import com.bridetra.platform.single.network.response.ThirdPaySupportResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a request body to the platform server on a worker thread, reads the JSON answer into the
 * response class of the request's tag, and hands it to the callback on the main thread. A null
 * callback sends the request and drops the answer.
 */
public class HttpClient2 {
	/** Failure codes for onFailure: no connection, an HTTP error status, an unreadable answer. */
	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_HTTP = 2;
	public static final int ERROR_PARSE = 3;

	private static final Map<Integer, Class<? extends BaseResponse>> RESPONSES = new HashMap<Integer, Class<? extends BaseResponse>>();
	static {
		RESPONSES.put(3, OrderResponse.class);
		RESPONSES.put(5, OrderResponse.class);
		RESPONSES.put(45, GameListResponse.class);
		RESPONSES.put(46, GameListResponse.class);
		RESPONSES.put(135, ItemListResponse.class);
		RESPONSES.put(141, PropsResponse.class);
		RESPONSES.put(144, QueryInitCmFlagResult.class);
		RESPONSES.put(145, PayChannelResponse.class);
		RESPONSES.put(146, CardListResponse.class);
		RESPONSES.put(147, ThirdPaySupportResponse.class);
		RESPONSES.put(154, VerifyOpenInfo.class);
		RESPONSES.put(156, UserVerityData.class);
		RESPONSES.put(170, PayResponse.class);
		RESPONSES.put(299, DownloadItem.class);
		RESPONSES.put(300, DownloadItem.class);
		RESPONSES.put(301, LogoInfo.class);
	}

	private static HttpClient2 instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpClient2 getInstance() {
		if (instance == null) {
			instance = new HttpClient2();
		}
		return instance;
	}

	public void request(final String url, final int tag, final String body, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(url, tag, body, callback);
			}
		}, "HttpClient2-" + tag).start();
	}

	public void sendRequest(String url, int tag, String body, HttpCallback callback) {
		request(url, tag, body, callback);
	}

	public void post(String url, int tag, String body, HttpCallback callback) {
		request(url, tag, body, callback);
	}

	private void send(String url, final int tag, String body, final HttpCallback callback) {
		String answer;
		int status = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				fail(callback, tag, ERROR_HTTP, status, "http status " + status);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			answer = buf.toString("UTF-8");
		} catch (Exception e) {
			fail(callback, tag, ERROR_NETWORK, status, String.valueOf(e.getMessage()));
			return;
		}
		final BaseResponse response;
		try {
			Class<? extends BaseResponse> type = RESPONSES.get(tag);
			response = type != null ? type.newInstance() : new BaseResponse();
			response.parse(new JSONObject(answer));
		} catch (Exception e) {
			fail(callback, tag, ERROR_PARSE, status, String.valueOf(e.getMessage()));
			return;
		}
		if (callback != null) {
			final int code = status;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(tag, response, code);
				}
			});
		}
	}

	private void fail(final HttpCallback callback, final int tag, final int error, final int status, final String msg) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(tag, status, error, msg);
			}
		});
	}
}
