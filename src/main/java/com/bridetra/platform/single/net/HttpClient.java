package com.bridetra.platform.single.net;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bridetra.platform.single.net.HttpCallback.HttpError;
import com.bridetra.platform.single.net.response.AskAuthCodeResponse;
import com.bridetra.platform.single.net.response.AskRandomCodeResponse;
import com.bridetra.platform.single.net.response.AwardResponse;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BindPhoneResponse;
import com.bridetra.platform.single.net.response.ChangeBindPhoneResponse;
import com.bridetra.platform.single.net.response.ChangePasswordResponse;
import com.bridetra.platform.single.net.response.ChangeUploadResponse;
import com.bridetra.platform.single.net.response.ChannelListResponse;
import com.bridetra.platform.single.net.response.CheckAuthCodeResponse;
import com.bridetra.platform.single.net.response.CheckBindResponse;
import com.bridetra.platform.single.net.response.CmMdoResponse;
import com.bridetra.platform.single.net.response.CompetitionResponse;
import com.bridetra.platform.single.net.response.MakeOrderResponse;
import com.bridetra.platform.single.net.response.MyRankResponse;
import com.bridetra.platform.single.net.response.NicknamesResponse;
import com.bridetra.platform.single.net.response.NonConsumerResponse;
import com.bridetra.platform.single.net.response.OrderStatusResponse;
import com.bridetra.platform.single.net.response.PartMatchResponse;
import com.bridetra.platform.single.net.response.PayChannelResponse;
import com.bridetra.platform.single.net.response.PayParamsResponse;
import com.bridetra.platform.single.net.response.QuickpayResponse;
import com.bridetra.platform.single.net.response.RankResponse;
import com.bridetra.platform.single.net.response.RecommendResponse;
import com.bridetra.platform.single.net.response.ScoreResponse;
import com.bridetra.platform.single.net.response.SwitchAccountResponse;
import com.bridetra.platform.single.net.response.TopRankResponse;
import com.bridetra.platform.single.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the SDK's requests to the platform server: the body (JSON text) is posted to the URL, a
 * request without a body is a GET. The answer is read as the response type of the request's tag
 * and handed to the callback on the main thread. Every send returns the request's id, which the
 * callback gets back. The names post, sendRequest, request and execute all send the same way.
 */
public class HttpClient {

	private static final int TIMEOUT_MS = 10000;

	/** Transport failure codes, as the screens' failure handlers read them. */
	static final int CODE_NETWORK_ERROR = 1000;
	static final int CODE_TIMEOUT = 1001;
	static final int CODE_UNREADABLE = -1;

	/** The response type of each request tag; tags without one are read as BaseResponse. */
	private static final SparseArray<Class<? extends BaseResponse>> RESPONSE_TYPES =
			new SparseArray<Class<? extends BaseResponse>>();

	static {
		RESPONSE_TYPES.put(1, NonConsumerResponse.class);
		RESPONSE_TYPES.put(3, MakeOrderResponse.class);
		RESPONSE_TYPES.put(4, OrderStatusResponse.class);
		RESPONSE_TYPES.put(5, OrderStatusResponse.class);
		RESPONSE_TYPES.put(8, PayChannelResponse.class);
		RESPONSE_TYPES.put(10, CompetitionResponse.class);
		RESPONSE_TYPES.put(12, ScoreResponse.class);
		RESPONSE_TYPES.put(14, MyRankResponse.class);
		RESPONSE_TYPES.put(15, TopRankResponse.class);
		RESPONSE_TYPES.put(16, PartMatchResponse.class);
		RESPONSE_TYPES.put(17, AwardResponse.class);
		RESPONSE_TYPES.put(19, RankResponse.class);
		RESPONSE_TYPES.put(20, ChangeUploadResponse.class);
		RESPONSE_TYPES.put(21, ChangePasswordResponse.class);
		RESPONSE_TYPES.put(23, BindPhoneResponse.class);
		RESPONSE_TYPES.put(25, ChangeBindPhoneResponse.class);
		RESPONSE_TYPES.put(26, AskAuthCodeResponse.class);
		RESPONSE_TYPES.put(27, CheckAuthCodeResponse.class);
		RESPONSE_TYPES.put(28, AskRandomCodeResponse.class);
		RESPONSE_TYPES.put(29, CheckBindResponse.class);
		RESPONSE_TYPES.put(30, SwitchAccountResponse.class);
		RESPONSE_TYPES.put(31, SwitchAccountResponse.class);
		RESPONSE_TYPES.put(32, NicknamesResponse.class);
		RESPONSE_TYPES.put(44, RecommendResponse.class);
		RESPONSE_TYPES.put(100, ChannelListResponse.class);
		RESPONSE_TYPES.put(135, QuickpayResponse.class);
		RESPONSE_TYPES.put(142, CmMdoResponse.class);
		RESPONSE_TYPES.put(170, PayParamsResponse.class);
	}

	private static HttpClient instance;

	private final Logger logger = Logger.getLogger(HttpClient.class.getSimpleName());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** Requests whose answer is no longer wanted. */
	private final java.util.Set<Integer> cancelled = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

	private HttpClient() {
	}

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public int post(String url, int requestType, String body, HttpCallback callback) {
		return send(url, requestType, body, callback);
	}

	public int sendRequest(String url, int requestType, String body, HttpCallback callback) {
		return send(url, requestType, body, callback);
	}

	public int request(String url, int requestType, String body, HttpCallback callback) {
		return send(url, requestType, body, callback);
	}

	public int execute(String url, int requestType, String body, HttpCallback callback) {
		return send(url, requestType, body, callback);
	}

	/** The answer to the request, when it comes, is not handed to its callback. */
	public void cancelRequest(int requestId) {
		cancelled.add(requestId);
	}

	private int send(final String url, final int requestType, final String body,
			final HttpCallback callback) {
		final int requestId = nextId.getAndIncrement();
		logger.debug("request " + requestType + " " + url + " body == " + body);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					try {
						if (body != null) {
							byte[] bytes = body.getBytes("UTF-8");
							connection.setRequestMethod("POST");
							connection.setDoOutput(true);
							connection.setRequestProperty("Content-Type",
									"application/json; charset=UTF-8");
							connection.setFixedLengthStreamingMode(bytes.length);
							OutputStream out = connection.getOutputStream();
							out.write(bytes);
							out.close();
						}
						int status = connection.getResponseCode();
						if (status / 100 != 2) {
							deliverFailure(requestType, requestId, status, "HTTP " + status,
									callback);
							return;
						}
						deliverAnswer(requestType, requestId, readAll(connection.getInputStream()),
								callback);
					} finally {
						connection.disconnect();
					}
				} catch (SocketTimeoutException e) {
					deliverError(requestType, requestId, HttpError.TIMEOUT, CODE_TIMEOUT,
							e.toString(), callback);
				} catch (IOException e) {
					deliverError(requestType, requestId, HttpError.NETWORK_ERROR,
							CODE_NETWORK_ERROR, e.toString(), callback);
				}
			}
		});
		return requestId;
	}

	/**
	 * Reads the answer as the tag's response type: result code 0 goes to onSuccess, any other to
	 * onFailure with that code and the server's message.
	 */
	private void deliverAnswer(final int requestType, final int requestId, String text,
			final HttpCallback callback) {
		logger.debug("answer " + requestType + " == " + text);
		final BaseResponse response;
		try {
			Class<? extends BaseResponse> type = RESPONSE_TYPES.get(requestType, BaseResponse.class);
			response = type.newInstance();
			response.parse(new JSONObject(text.trim()));
		} catch (Exception e) {
			deliverFailure(requestType, requestId, CODE_UNREADABLE, e.toString(), callback);
			return;
		}
		if (response.getResultCode() != 0) {
			deliverFailure(requestType, requestId, response.getResultCode(),
					response.getErrorMessage(), callback);
			return;
		}
		if (callback == null || cancelled.remove(requestId)) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(requestType, response, requestId);
			}
		});
	}

	private void deliverError(final int requestType, final int requestId, final HttpError error,
			int code, String message, final HttpCallback callback) {
		logger.error("request " + requestType + " failed: " + message);
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(error, requestId);
				}
			});
		}
		deliverFailure(requestType, requestId, code, message, callback);
	}

	private void deliverFailure(final int requestType, final int requestId, final int code,
			final String message, final HttpCallback callback) {
		if (callback == null || cancelled.remove(requestId)) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(requestType, requestId, code, message);
			}
		});
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
