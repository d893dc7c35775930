/*
 * Reports an order to the server once per order id when a broadcast with the matching action
 * arrives. It reads the order details from the intent's extras and drops incomplete broadcasts and
 * certain status values. It builds the request through RequestBuilder and sends it with
 * HttpClient, using the shared AppConfig.reportedOrders map to avoid sending twice.
 */
package com.bridetra.platform.single.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.AppConfig;

public class SMSSendReceiver extends BroadcastReceiver {

	Logger logger = Logger.getLogger(SMSSendReceiver.class.getName());

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.bridetra.sms.delivery")) {
			String cpOrderId = intent.getStringExtra("orderid");
			String price = null;
			String item = null;
			String desc = null;
			String channel = null;
			String payState = null;
			if (cpOrderId != null) {
				price = intent.getStringExtra("price");
				item = intent.getStringExtra("item");
				desc = intent.getStringExtra("desc");
				channel = intent.getStringExtra("channel");
				payState = intent.getStringExtra("status");
			} else {
				return;
			}

			if (cpOrderId == null || price == null || item == null
					|| desc == null || channel == null || payState == null) {
				return;
			}

			// Every field except item must also be non-empty; item may be an empty string.
			if (cpOrderId.equals("") || price.equals("") || desc.equals("")
					|| channel.equals("") || payState.equals("")) {
				return;
			}

			// Broadcasts whose status is "2" or "3" are not reported or marked.
			if (payState.equals("3") || payState.equals("2")) {
				return;
			}

			// 每个订单只上报一次
			if (!AppConfig.reportedOrders.containsKey(cpOrderId)
					|| !AppConfig.reportedOrders.get(cpOrderId)) {
				// The request is sent only if the order is absent from reportedOrders or marked
				// false. Since the order is marked true afterwards either way, a repeat broadcast
				// for the same id sends nothing.
				String savePayResult = RequestBuilder.getInstance().buildOrderRequest(channel, cpOrderId,
						price, item, "", desc);
				HttpClient
						.getInstance()
						.sendRequest("http://gamesdk.example/standalone/makeOrder",
								3, savePayResult, null);

			}
			AppConfig.reportedOrders.put(cpOrderId, true);

		}
	}
}
