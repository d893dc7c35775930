/*
 * Sends the SMS for one PayOrder on its own thread and reports the outcome to the order and its
 * callback. A caller constructs it, calls init to register two broadcast receivers and build the
 * PendingIntents and message body, then calls startSending, which starts the thread and a
 * 60-second timer. run first posts a make-order request, then sends the body with multiSentIntent.
 * When that broadcast reports success, the same body goes out again with sentIntent, and the
 * second result marks the order paid or failed. The flags sending and pending are shared between
 * the sending thread, the receivers and the timer thread, and they decide which of them still
 * reports.
 */
package com.bridetra.platform.single.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 代表着提交单个订单 以Thread的形式参与
 * 
 */
public class OrderSmsSender extends Thread implements ResponseListener {

	Logger logger = Logger.getLogger(OrderSmsSender.class
			.getName());
	private Context context;
	private PayOrder order;
	private PreferenceStore prefs;
	private String orderId = "";
	private String recipient;
	private String messageBody;
	private String phoneNumber;
	private String message;
	private boolean sendEnabled = true;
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
	 * Static, so the count passed to onPayFailure on timeout keeps growing across every instance
	 * of this class.
	 */
	private static int attempts = 0;
	private String deviceInfo = "";
	/**
	 * True until a final send result arrives; the timer reports a timeout only while it is still
	 * true.
	 */
	private boolean pending = true;

	public OrderSmsSender(Context context, String phoneNumber, String message,
			PayOrder order) {
		super();
		this.order = order;
		this.phoneNumber = phoneNumber;
		this.message = message;
		this.context = context;

	}

	/**
	 * Must run before startSending, because until then smsManager, the receivers, the
	 * PendingIntents and messageBody are null. The receivers are registered before any send so
	 * that no result broadcast is missed.
	 */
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

		this.sendEnabled = PlatformApiImpl.getInstance().isPhoneFound();

		Intent intent = new Intent("com.bridetra.sms.send");

		intent.putExtra("orderid", orderId);
		// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for the same
		// action, so only the latest one created stays valid.
		this.sentIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Intent multiIntent = new Intent("com.bridetra.sms.multi.send");

		multiIntent.putExtra("orderid", orderId);
		this.multiSentIntent = PendingIntent.getBroadcast(context, 0,
				multiIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		this.deviceInfo = DeviceIdUtil.getDeviceInfo(context);
		smsManager = SmsManager.getDefault();

		messageBody = buildMessage();
	}

	@Override
	public void run() {
		dispatch();
		super.run();
	}

	/**
	 * 提交短信的入口， 首先请求订单号，再进行提交
	 */
	private void dispatch() {
		// 首先请求订单号
		this.requestOrder();
		// The order request is only queued, not awaited, so the SMS goes out right after it, and
		// the empty listener methods ignore its response.
		smsManager.sendTextMessage(phoneNumber, null, messageBody,
				multiSentIntent, null);

	}

	/**
	 * 发送短信
	 */
	private void sendSms() { 
		smsManager.sendTextMessage(phoneNumber, null, messageBody, sentIntent,
				null);
	}

	/**
	 * 开始发送短信，并且开始计时。时间到没完成判定为失败并且对回调进行回调
	 */
	public void startSending() {
		pending = true;
		sending = true;
		this.start();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Reports a timeout only if neither receiver has cleared pending. The timer is
				// never cancelled, so this check is what stops a late second report.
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

	private void unregisterReceivers() {
		if (context != null) {
			try {
				if (receiver != null) {
					// Unregistering throws if the receiver is no longer registered. Nulling each
					// field makes repeat calls skip it, and any exception is only printed.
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

	/**
	 * 多条发送结果的接受者，如果成功，就会发送第二条短信
	 * 
	 */
	class MultiSendResultReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			int result = getResultCode();
			// Ignores results once the timer has cleared sending. Only a failure clears pending
			// here, since on success the second send still has to report.
			if (sending) {
				// result!=-1 tell application that payment failed;
				if (result != Activity.RESULT_OK) {

					pending = false;
					// 支付失败，. 回调支付失败的方法
					order.payFailed = true;
					order.handlePayFailure();
					if (order.callback != null) {
						order.callback.notifyResult();
					}
					unregisterReceivers();

				} else {					
					sendSms();
				}
			}
		}
	};

	class SendResultReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			//发送完毕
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
				// Unregisters both receivers after the final result, so only one outcome is
				// reported per sender.
				unregisterReceivers();
			}
		}
	};

	/**
	 * 
	 * 根据参数构建完整的消息体
	 * 
	 * @return 消息体String
	 */
	private String buildMessage() {
		// Produces message + orderId + "###" + the StringUtils.isValid value of productId + "#" +
		// price + "###" + channel id + "#" + extraParams. With message "M", orderId "7" and price
		// 100, the result starts "M7###". A null extraParams is first replaced by an empty string,
		// which also changes the order.
		if (order.extraParams == null) {
			order.extraParams = "";
		}
		String inner = "#";

		StringBuffer msg = new StringBuffer();
		msg.append(message).append(order.orderId).append(inner).append(inner)
				.append(inner).append(StringUtils.isValid(order.productId))
				.append(inner).append(order.getPrice()).append(inner)
				.append(inner).append(inner)
				.append(DKSingleSDKSettings.SDK_CHANNELID)
				.append(inner).append(order.extraParams);
		this.logger.debug(msg.toString());
		return msg.toString();
	}

	/**
	 * 请求订单ID
	 */
	private void requestOrder() {
		final String MAKE_ORDER = "http://gamesdk.sdkhost.example/standalone/makeOrder";
		String url = "";
		String data = ParamEncoder.getInstance().buildMakeOrderParams(order.payChannel, order.orderId,
				order.getPrice(), order.productId, "5328", order.description,
				order.extraParams);
		url = MAKE_ORDER;
		NetworkManager.getRequestSender().sendRequest(url, 3,
				data, this);
	}

	@Override
	public void onProgress(long downloaded, long total, int requestId) {

	}

	@Override
	public void onStatus(DownloadState state, int requestId) {

	}

	@Override
	public void onSuccess(int requestTag, ResponseData data, int requestId) {

	}

	@Override
	public void onFailure(int requestTag, int requestId, int errCode,
			String errMsg) {

	}

}
