/*
 * Records failed SMS deliveries: when a broadcast carries an order id and its result code is not
 * RESULT_OK, that id is marked in the shared AppConfig.failedDeliveries map; all other broadcasts
 * are ignored.
 */
package com.bridetra.platform.single.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.util.AppConfig;

public class SMSDeliveryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int resultCode = getResultCode();
		String orderId = intent.getStringExtra("orderid");
		if (orderId == null || orderId.equals("")) {
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			// 记录短信发送失败的订单
			AppConfig.failedDeliveries.put(orderId, true);
		}
	}

}
