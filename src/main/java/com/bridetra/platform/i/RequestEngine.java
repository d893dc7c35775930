package com.bridetra.platform.i;

import com.bridetra.platform.DkErrorCode;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.j.BaiduLoginResponse;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.model.FindPwdResult;
import com.bridetra.platform.protocol.ClientActiveResult;
import com.bridetra.platform.protocol.KubiBalanceResult;
import com.bridetra.platform.protocol.PrePhoneVerifyResult;
import com.bridetra.platform.protocol.RechargeHistoryResult;
import com.bridetra.platform.protocol.VerifyCodeResult;
import com.bridetra.platform.response.AccountReply;
import com.bridetra.platform.result.GameOrderResult;
import com.bridetra.platform.result.KubiPayResult;
import com.bridetra.platform.result.PayChannelDetail;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends a request body to the platform server on its own thread and hands the reply to the
 * listener on the main thread: onTaskUpdate with the reply read by its request type,
 * or onResult(taskId, httpStatus, errorCode, message) with 504 (time-out),
 * 1001 (no network), 1000 (bad answer), 1017 (unreadable JSON) or the server's errorcode.
 * A cancelled task calls nothing.
 */
public class RequestEngine implements RequestController {
	private static final int TIMEOUT = 20000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<Integer> running = new HashSet<Integer>();
	private int lastTaskId = 0;

	@Override
	public int startRequest(final String url, final int requestType, final String body,
			final ReplyListener callback) {
		final int taskId;
		synchronized (running) {
			taskId = ++lastTaskId;
			running.add(taskId);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(taskId, url, requestType, body, callback);
			}
		}).start();
		return taskId;
	}

	@Override
	public int queueRequest(String url, String body, ReplyListener callback) {
		return startRequest(url, 0, body, callback);
	}

	@Override
	public void cancelRequest(int taskId) {
		synchronized (running) {
			running.remove(taskId);
		}
	}

	@Override
	public void cancelAll() {
		synchronized (running) {
			running.clear();
		}
	}

	private void send(final int taskId, String url, final int type, String body,
			final ReplyListener callback) {
		int status = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				fail(taskId, callback, status, DkErrorCode.DK_NET_DATA_ERROR, conn.getResponseMessage());
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			JSONObject json;
			try {
				json = new JSONObject(bytes.toString("UTF-8"));
			} catch (Exception e) {
				fail(taskId, callback, status, DkErrorCode.DK_JSON_PARSER_ERROR, e.getMessage());
				return;
			}
			final ServerReply reply = create(type);
			reply.setData(json);
			if (reply.getErrorCode() != 0) {
				fail(taskId, callback, status, reply.getErrorCode(), reply.getErrorMsg());
				return;
			}
			post(taskId, new Runnable() {
				@Override
				public void run() {
					callback.onTaskUpdate(taskId, reply, type);
				}
			});
		} catch (SocketTimeoutException e) {
			fail(taskId, callback, status, DkErrorCode.DK_NET_TIME_OUT, e.getMessage());
		} catch (Exception e) {
			fail(taskId, callback, status, DkErrorCode.DK_NET_GENER_ERROR, e.getMessage());
		}
	}

	/**
	 * The reply class of each request type (HttpManager's and AccountRequests' engines override it).
	 */
	protected ServerReply create(int type) {
		switch (type) {
		case 100:
			return new ClientActiveResult();
		case 1: case 2: case 3: case 4: case 13:
			return new AccountReply();
		case 40:
			return new BaiduLoginResponse();
		case 5:
			return new VerifyCodeResult();
		case 8:
			return new PrePhoneVerifyResult();
		case 11:
			return new FindPwdResult();
		case 34:
			return new RechargeHistoryResult();
		case 103:
			return new KubiBalanceResult();
		case 31:
			return new PayChannelDetail();
		case 30:
			return new KubiPayResult();
		case 32:
			return new GameOrderResult();
		default:
			return new ServerReply();
		}
	}

	private void fail(final int taskId, final ReplyListener callback, final int status,
			final int errorCode, final String message) {
		post(taskId, new Runnable() {
			@Override
			public void run() {
				callback.onResult(taskId, status, errorCode, message);
			}
		});
	}

	private void post(final int taskId, final Runnable answer) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (running) {
					if (!running.remove(taskId)) {
						return;
					}
				}
				answer.run();
			}
		});
	}
}
