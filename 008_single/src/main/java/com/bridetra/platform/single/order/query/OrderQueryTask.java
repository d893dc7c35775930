/*
 * Checks with a server the status of each pending order in turn and records settled statuses in
 * the local payment database. doInBackground takes the order list and a Context, then queries the
 * order at index 0. Each network result arrives in onTaskResult, which stores status "2" or "3",
 * reports "3" through the callback, and then queries the next index. Later orders are therefore
 * queried only from onTaskResult, and onError does nothing.
 */
package com.bridetra.platform.single.order.query;

import android.content.Context;
import android.os.AsyncTask;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.channel.PaymentDatabase;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.j.PendingOrder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.SmsInfoResult;

import java.util.ArrayList;

public class OrderQueryTask extends AsyncTask<Object, Integer, Object>
		implements DownloadListener {

	ArrayList<PendingOrder> orders = null;
	Context context;
	PendingOrder currentOrder = null;
	int index = 0;
	IDKSDKCallBack callback;

	public OrderQueryTask() {
		super();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be an ArrayList of PendingOrder and params[1] a Context, which is kept
		// for the database update in onTaskResult.
		orders = (ArrayList<PendingOrder>) params[0];
		context = (Context) params[1];
		if (context == null) {
			throw new NullPointerException("Context can not be null");
		}

		if (null == orders || orders.size() < 1) {
			return null;
		}

		queryOrderAt(index);

		return null;
	}

	/**
	 * Returns this so the callback can be set in the same expression that creates and runs the
	 * task.
	 */
	public OrderQueryTask setCallback(IDKSDKCallBack callback) {
		this.callback = callback;
		return this;
	}

	private void queryOrderAt(int index) {
		currentOrder = orders.get(index);
		// If the order is null or there is no network, no request is sent, so no onTaskResult
		// follows and the remaining orders are not queried.
		if (null != currentOrder && NetworkUtil.isNetworkAvailable()) {
			queryOrder(currentOrder);
		}
	}

	private void queryOrder(PendingOrder order) {
		// Only the exact channel "yeepay" is passed on; any other channel, including null, sends
		// an empty string.
		String channel = "";
		if ("yeepay".equals(order.channel)) {
			channel = "yeepay";
		}

		String request = RequestBuilder.getInstance().buildQueryRequest(
				order.orderId, channel);
		NetworkServiceHolder
				.getNetworkClient()
				.sendRequest("http://gamesdk.example/standalone/queryOrderById",
						4, request, this);
	}

	@Override
	public void onStateChanged(DownloadState newState, int arg1) {
	}

	@Override
	public void onProgressUpdate(long arg0, long arg1, int arg2) {
	}

	@Override
	public void onTaskResult(int arg0, BaseResult arg1, int arg2) {
		SmsInfoResult result = (SmsInfoResult) arg1;
		// The order status is the number from getSmsCount turned into text, so a count of 3
		// becomes "3" for the string comparisons below.
		String orderStatus = result.getSmsCount() + "";
		if (0 == result.getErrorCode()) {
			if (orderStatus.equals("3")
					|| orderStatus.equals("2")) {// 更新订单状态
				PaymentDatabase.getInstance(context).updateOrderStatus(
						currentOrder.orderId, orderStatus);
				// 订单状态为"3"时通过回调通知订单信息
				if (orderStatus.equals("3")&& null != callback) {
					DKOrderInfoData orderinfo = new DKOrderInfoData();
					orderinfo.setDkOrderId(currentOrder.orderId);
					orderinfo.setDkOrderProductId(currentOrder.itemId);
					orderinfo.setDkOrderPrice(currentOrder.getPrice());
					String orderInfo = RequestBuilder.getInstance()
							.buildResponse(
									2010,
									orderinfo);
					callback.onResponse(orderInfo);
				}

			}
		}

		// Runs whatever the error code was; with three orders, the results for indexes 0 and 1
		// start the queries for 1 and 2, and the result for 2 ends the chain.
		if (index < orders.size() - 1) {
			queryOrderAt(++index);
		}
	}

	@Override
	public void onError(int arg0, int arg1, int arg2, String arg3) {
	}

}
