package com.bridetra.platform.single.callback;

/**
 * What a pay screen offers to the pay tasks it starts.
 */
public interface PaymentCallback {
	void onPaymentFinish();

	void onPaymentDismiss();

	void onPaymentProgress(int msg);

	void onPaymentCancel();

	String getPayExtra();

	String getFailureMessage();

	String getTradeTag();
}
