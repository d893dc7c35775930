package com.bridetra.platform.single.callback;

/**
 * Told when a payment or a payment step ends.
 */
public interface PayCallback {
	/** The order was paid. */
	void onPaySuccess();

	/** The payment flow ended, paid or not. */
	void onPayFinished();

	/** A result (such as a failed SMS send) is ready to be shown. */
	void notifyResult();

	/** A query the pay flow waits for has completed. */
	void onComplete();
}
