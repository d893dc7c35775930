package com.bridetra.platform.single.network;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bridetra.platform.single.json.JsonParser;
import com.bridetra.platform.single.network.result.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Posts each request body on a worker thread and parses the answer with the JsonParser method of
 * its type. The listener hears on the main thread, with the type first, as the listeners switch
 * on it: onTaskResult(type, result, requestId), or onError(type, httpStatus, errorCode, message)
 * with 1001 for a network failure, 4504 for a timeout and 3000 for an answer that does not parse.
 * A cancelled request calls nothing back.
 */
public class NetworkClientImpl implements NetworkClient {

	private static final int TIMEOUT_MS = 10000;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<Future<?>> requests = new SparseArray<Future<?>>();
	private final JsonParser parser = new JsonParser();
	private int lastId = 0;

	@Override
	public int sendSimpleRequest(String urlStr, String postData, DownloadListener lis) {
		return sendRequest(urlStr, 0, postData, lis);
	}

	@Override
	public synchronized int sendRequest(final String urlStr, final int type, final String postData,
			final DownloadListener lis) {
		final int id = ++lastId;
		requests.put(id, executor.submit(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write((postData == null ? "" : postData).getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						deliverError(id, type, status, 1001, "HTTP " + status, lis);
						return;
					}
					String response = read(connection.getInputStream());
					BaseResult result;
					try {
						result = parse(type, response);
					} catch (Exception e) {
						deliverError(id, type, status, 3000, String.valueOf(e), lis);
						return;
					}
					deliverResult(id, type, result, lis);
				} catch (SocketTimeoutException e) {
					deliverError(id, type, status, 4504, String.valueOf(e), lis);
				} catch (IOException e) {
					deliverError(id, type, status, 1001, String.valueOf(e), lis);
				}
			}
		}));
		return id;
	}

	/**
	 * The parser of each request type the SDK sends.
	 */
	BaseResult parse(int type, String response) throws Exception {
		switch (type) {
		case 1:
			return parser.parseItemList(response);
		case 3:
			return parser.parseOrderWithoutPrice(response);
		case 4:
			return parser.parseOrder(response);
		case 8:
			return parser.parseWrappedResponse(response);
		case 46:
			return parser.parseMainPage(response);
		case 47:
		case 51:
			return parser.parseLottery(response);
		case 48:
			return parser.parseLotteryResult(response);
		case 101:
			return parser.parseNothing(response);
		case 141:
			return parser.parseBalance(response);
		case 144:
			return parser.parseConfig(response);
		default:
			return parser.parseStatus(response);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private void deliverResult(final int id, final int type, final BaseResult result,
			final DownloadListener lis) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (finish(id) && lis != null) {
					lis.onTaskResult(type, result, id);
				}
			}
		});
	}

	private void deliverError(final int id, final int type, final int status, final int errorCode,
			final String message, final DownloadListener lis) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (finish(id) && lis != null) {
					lis.onError(type, status, errorCode, message);
				}
			}
		});
	}

	/**
	 * Forgets the request; false when it was cancelled.
	 */
	private synchronized boolean finish(int id) {
		boolean pending = requests.get(id) != null;
		requests.remove(id);
		return pending;
	}

	@Override
	public synchronized void cancelRequest(int id) {
		Future<?> request = requests.get(id);
		if (request != null) {
			request.cancel(true);
			requests.remove(id);
		}
	}

	@Override
	public synchronized void release() {
		for (int i = 0; i < requests.size(); i++) {
			requests.valueAt(i).cancel(true);
		}
		requests.clear();
	}
}
