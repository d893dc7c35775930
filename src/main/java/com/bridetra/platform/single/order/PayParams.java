package com.bridetra.platform.single.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.PaymentCallback;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.OrderPayChannelUtil;
import com.bridetra.platform.single.util.PreferenceStore;

/**
 * One payment in the pay centre: the item, the order made for it, its channel and status ("0"
 * new, "1" waiting, "2" failed, "3" paid, "5" SMS sent), the screen that started it and its
 * progress dialogs. Run on a thread after an SMS is sent, it waits for the send result and hands
 * it on if the SMS receiver has not.
 */
public class PayParams implements Runnable {

	/**
	 * Told when the payment is over, whatever the outcome.
	 */
	public interface Listener {
		void onComplete();
	}

	/** How long run() waits for the SMS send result. */
	static final long SEND_TIMEOUT_MS = 60 * 1000;

	public Context context;
	public Activity payActivity;
	public PaymentCallback callback;
	public Listener listener;
	public ProgressDialog progressDialog;
	public ProgressDialog waitingDialog;

	public String orderId = "";
	public String channel = "";
	public String payChannel = "";
	public String price = "";
	public String productId = "";
	public String title = "";
	public String description = "";
	public String extraInfo = "";
	public String status = "0";
	public String timestamp = "";
	public long startTime;
	public volatile boolean succeeded;
	public volatile boolean failed;
	public boolean pending;
	public boolean paymentPending;

	public PayParams(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
		if (context instanceof PaymentCallback) {
			this.callback = (PaymentCallback) context;
		}
	}

	public void setCallback(PaymentCallback callback) {
		this.callback = callback;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
		this.channel = payChannel;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/** The price in yuan, as the operator billing points are keyed. */
	public String getAmount() {
		return price;
	}

	public void setPropsId(String propsId) {
		this.productId = propsId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return description;
	}

	public void setProductName(String productName) {
		this.description = productName;
	}

	public String getSubject() {
		return title;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUserId() {
		return AppHelper.getUserKey();
	}

	/** Forgets the outcome of an earlier attempt before the order is sent again. */
	public void clearOrderState() {
		succeeded = false;
		failed = false;
		pending = false;
		paymentPending = false;
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void resetWaiting() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		waitingDialog = null;
	}

	/**
	 * The SMS of the order went out: the order counts as sent ("5") against the day's quota, and
	 * the game and the pay screen are told.
	 */
	public synchronized void notifySuccess() {
		status = "5";
		OrderDataStore.getInstance(context).saveOrder(this);
		PreferenceStore.getInstance(context).putString(ChannelInfoUtil.getPrefKey(context), channel);
		hideProgress();
		DKPaymentResultListener resultListener = DKPlatform.getInstance().getPaymentResultListener();
		if (resultListener != null) {
			resultListener.onPaymentSuccess(toOrderInfo(DKOrderStatus.DK_ORDER_STATUS_SMS_SEND));
		}
		if (callback != null) {
			callback.onPaymentFinish();
		}
		if (listener != null) {
			listener.onComplete();
		}
	}

	/**
	 * The SMS of the order could not be sent: the order is failed ("2").
	 */
	public synchronized void notifyFailure() {
		status = "2";
		OrderDataStore.getInstance(context).saveOrder(this);
		hideProgress();
		DKPaymentResultListener resultListener = DKPlatform.getInstance().getPaymentResultListener();
		if (resultListener != null) {
			String message = callback != null ? callback.getFailureMessage() : null;
			resultListener.onPaymentFailed(toOrderInfo(DKOrderStatus.DK_ORDER_STATUS_FAIL), -1, message);
		}
		if (callback != null) {
			callback.onPaymentDismiss();
		}
	}

	/**
	 * Waits for the send result; without one before the timeout the order stays pending ("1") for
	 * a later status query.
	 */
	@Override
	public void run() {
		long end = System.currentTimeMillis() + SEND_TIMEOUT_MS;
		while (!succeeded && !failed && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
		synchronized (this) {
			if (!succeeded && !failed) {
				pending = true;
				status = "1";
				OrderDataStore.getInstance(context).saveOrder(this);
			}
		}
	}

	/** Lets go of the screen and its dialogs when the pay centre closes. */
	public void release() {
		hideProgress();
		resetWaiting();
		payActivity = null;
		callback = null;
	}

	private DKOrderInfoData toOrderInfo(DKOrderStatus orderStatus) {
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(OrderPayChannelUtil.getOrderPayChannel(channel));
		info.setDkOrderStatus(orderStatus);
		info.setDkOrderId(orderId);
		info.setDkOrderPrice(price);
		info.setDkOrderProductId(productId);
		return info;
	}
}
