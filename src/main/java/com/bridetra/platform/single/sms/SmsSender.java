/*
 * Sends a two-part SMS payment for one PayOrder on its own thread: message goes to phoneNumber
 * first, and once that send is reported successful, message2 goes to phoneNumber2. The constructor
 * already calls init, so startSending can follow construction directly; it starts the thread and a
 * 60-second timeout. Result handling mirrors OrderSmsSender and listens on the same broadcast
 * actions, so every registered receiver of either class gets each such result broadcast.
 */
package com.bridetra.platform.single.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

public class SmsSender extends Thread {

	Logger logger = Logger.getLogger(SmsSender.class
			.getName());
	private Context context;
	private PayOrder order;
	private PreferenceStore prefs;
	private String orderId = "";
	private String message;
	private boolean active = true;
	private boolean sending = false;
	private SmsManager smsManager;
	private int timeoutMillis = 60 * 1000;

	private int count = 0;
	private Timer timer = null;
	private PendingIntent sentIntent;
	private PendingIntent multiSentIntent;
	private SendResultReceiver receiver;
	private MultiSendResultReceiver multiReceiver;
	private int counter = 0;
	private int maxRetries = 4;
	/**
	 * Static and separate from the counter in OrderSmsSender; it grows by one for each timeout of
	 * any SmsSender.
	 */
	private static int attempts = 0;
	private String deviceInfo = "";
	private boolean pending = true;

	private String spareText;
	private String phoneNumber;
	private String message2;
	private String phoneNumber2;

	public SmsSender(Context context, String phoneNumber, String message,
			String phoneNumber2, String message2, PayOrder order) {
		super();
		this.order = order;
		this.message = message;
		this.message2 = message2;
		this.phoneNumber = phoneNumber;
		this.phoneNumber2 = phoneNumber2;
		this.context = context;
		// Registers the receivers right away, so they stay registered until a result or a timeout
		// unregisters them, even if startSending is never called.
		init();
	}

	public void init() {
		count = 0;
		active = true;
		this.prefs = PreferenceStore.getInstance(context);
		this.multiReceiver = new MultiSendResultReceiver();

		context.registerReceiver(multiReceiver, new IntentFilter(
				"com.bridetra.sms.multi.send"));

		this.receiver = new SendResultReceiver();

		context.registerReceiver(receiver, new IntentFilter(
				"com.bridetra.sms.send"));

		Intent intent = new Intent("com.bridetra.sms.send");

		intent.putExtra("orderid", orderId);
		// Because any existing PendingIntent for this action is replaced, only the intent of the
		// most recently created sender stays valid.
		this.sentIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Intent multiIntent = new Intent("com.bridetra.sms.multi.send");

		multiIntent.putExtra("orderid", orderId);
		this.multiSentIntent = PendingIntent.getBroadcast(context, 0,
				multiIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		this.deviceInfo = DeviceIdUtil.getDeviceInfo(context);
		smsManager = SmsManager.getDefault();
	}

	@Override
	public void run() {
		sendMultiMessage();
		super.run();
	}
	
	
	private void sendMultiMessage() {
		smsManager.sendTextMessage(phoneNumber, null,
				message, multiSentIntent, null);
	}

	/**
	 * Called only from MultiSendResultReceiver after the first message succeeded; its result
	 * decides the payment.
	 */
	void sendMessage() {
		smsManager.sendTextMessage(phoneNumber2, null,
				message2, sentIntent, null); 
	}

	public void startSending() {
		pending = true;
		sending = true;
		start();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A timeout is reported only if pending is still true, that is, if no final result
				// has arrived within timeoutMillis.
				if (pending) {
					sending = false;
					order.payFailed = true;
					order.onPayFailure(++attempts);
					if (order.callback != null) {
						order.callback.notifyResult();
					}

					unregisterReceivers();

				}
			}
		}, timeoutMillis);
	}

	class SendResultReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Set before the sending check, so a result that arrives after the timeout still
			// clears it.
			pending = false;
			int result = getResultCode();

			if (sending) {
				if (result != Activity.RESULT_OK) {
					// 支付失败，. 回调支付失败的方法
					order.payFailed = true;
					order.handlePayFailure();
					if (order.callback != null) {
						order.callback.notifyResult();
					}
				} else {
					// 支付成功， 回调支付成功的方法
					order.paySuccess = true;
					order.markPaySuccess(true);
				}
				unregisterReceivers();
			}
		}
	};

	class MultiSendResultReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			int result = getResultCode();
			if (sending) {

				if (result != Activity.RESULT_OK) {

					// Only a failure of the first message ends the flow here; on success pending
					// stays true until the second result arrives.
					pending = false;
					// 支付失败，. 回调支付失败的方法
					order.payFailed = true;
					order.handlePayFailure();
					if (order.callback != null) {
						order.callback.notifyResult();
					}
					unregisterReceivers();

				} else {
					// first message sent, send the second one
					sendMessage();
				}
			}
		}
	};

	
	/**
	 * Nulling each field after unregistering makes later calls skip it, so the timer and both
	 * receivers can each call this.
	 */
	private void unregisterReceivers() { 
		if (context != null) {
			try {
				if (receiver != null) {
					context.unregisterReceiver(receiver);
					receiver = null;
				}
				if (multiReceiver != null) {
					context.unregisterReceiver(multiReceiver);
					multiReceiver = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
