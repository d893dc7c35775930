package com.bridetra.platform.view;

/**
 * What the bank-card pay page reports to its screen. Implementers must supply all seven
 * methods, since none has a default.
 */
public interface DebitCardWebCallback {
	void onChannelSelected(String channel);
	void onSessionInvalid();
	void onPaySuccess(String info);
	void onCallService();
	void onBackToGame();
	void onPageClosed();
	void onPayFinished();
}
