/*
 * Starts an SMS payment for an order. execute casts a context, code, destination and order out of
 * its argument array and checks the two strings. It then gives the order a fresh id and hands
 * everything to an OrderSmsSender, which is initialised and then started. The RequestListener
 * callbacks are empty, so nothing here reacts to network events.
 */
package com.bridetra.platform.single.pay.wostore;

import android.content.Context;

import com.bridetra.platform.single.net.RequestListener;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.sms.OrderSmsSender;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomUtil;

public class ChannelPayTask extends PayTask implements RequestListener {

	Logger logger = Logger
			.getLogger(ChannelPayTask.class.getName());
	PayOrder order;
	String dest, code;
	Context context;

	@Override
	public void execute(Object... args) {
		// 类型转换
		context = (Context) args[0];
		code = (String) args[1];
		dest = (String) args[2];
		order = (PayOrder) args[3];

		// A null or empty code or destination stops the task before the order id changes or any
		// sending starts; the order itself is not checked.
		if (code == null || code.equals("") || dest == null || dest.equals("")) {
			throw new NullPointerException(
					"Neither dest nor code can be null or empty.");
		}

		// 生成订单号
		StringBuilder sbOrderId = new StringBuilder("G").append(RandomUtil.randomString(14));
		order.setOrderId(sbOrderId.toString());

		OrderSmsSender task = new OrderSmsSender(
				context, dest, code, order);
		// The sender is initialised before sending starts, always in this order.
		task.init();
		task.startSending();
	}

	@Override
	public void onResponse(int requestId, BaseResponse response, int tag) {
	}

	@Override
	public void onStatusChanged(RequestListener.Status state, int requestId) {
	}

	@Override
	public void onProgress(long current, long total, int requestId) {
	}

	@Override
	public void onError(int requestId, int errorCode, int tag, String message) {
	}

}
