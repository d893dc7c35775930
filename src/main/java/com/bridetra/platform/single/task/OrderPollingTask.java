package com.bridetra.platform.single.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.OrderStatusResponse;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.pending.PendingOrderQueue;
import com.bridetra.platform.single.request.RequestBuilder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server for the state of the card payments still being dealt with (status 1), one
 * pending order after the other, a few times each; a paid or failed order is reported to the
 * game and the pay screen. An order still dealt with after the last query stays so.
 */
public class OrderPollingTask implements Runnable, HttpCallback {

	public enum State {
		INVALID, RUNNING
	}

	/** The task of the pay screens, once one was started. */
	public static OrderPollingTask pollingTask;

	static int MAX_QUERIES = 5;
	static long INTERVAL_MS = 3000;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.INVALID;
	private volatile int answeredStatus;
	private volatile CountDownLatch answer;

	public OrderPollingTask(Context context) {
		this.context = context;
	}

	public State getState() {
		return state;
	}

	@Override
	public void run() {
		state = State.RUNNING;
		try {
			PayParams order;
			while ((order = PendingOrderQueue.<PayParams>getInstance().poll()) != null) {
				poll(order);
			}
		} finally {
			state = State.INVALID;
		}
	}

	private void poll(final PayParams order) {
		for (int i = 0; i < MAX_QUERIES; i++) {
			try {
				Thread.sleep(INTERVAL_MS);
				answeredStatus = 1;
				answer = new CountDownLatch(1);
				HttpClient.getInstance().sendRequest("http://gamesdk.example/standalone/queryOrderById", 4,
						RequestBuilder.getInstance().buildOrderQuery(order.orderId, DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY), this);
				answer.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			final int status = answeredStatus;
			if (status == 3 || status == 2) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						report(order, status);
					}
				});
				return;
			}
		}
	}

	private void report(PayParams order, int status) {
		order.setStatus(String.valueOf(status));
		OrderDataStore.getInstance(context).saveOrder(order);
		order.resetWaiting();
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY);
		info.setDkOrderId(order.orderId);
		info.setDkOrderPrice(order.price);
		info.setDkOrderProductId(order.productId);
		DKPaymentResultListener listener = DKPlatform.getInstance().getPaymentResultListener();
		if (status == 3) {
			info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
			if (listener != null) {
				listener.onPaymentSuccess(info);
			}
			if (order.callback != null) {
				order.callback.onPaymentFinish();
			}
		} else {
			info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
			if (listener != null) {
				listener.onPaymentFailed(info, status,
						order.callback != null ? order.callback.getFailureMessage() : null);
			}
			if (order.callback != null) {
				order.callback.onPaymentDismiss();
			}
		}
	}

	@Override
	public void onSuccess(int requestType, BaseResponse response, int requestId) {
		answeredStatus = ((OrderStatusResponse) response).getStatus();
		answer.countDown();
	}

	@Override
	public void onError(HttpError error, int requestId) {
	}

	@Override
	public void onProgress(long current, long total, int requestId) {
	}

	@Override
	public void onFailure(int requestType, int requestId, int code, String message) {
		answer.countDown();
	}
}
