package com.bridetra.platform.view;

/**
 * Implementers must supply all seven methods, since none has a default.
 */
public interface DebitCardWebCallback {
	void show();
	void dismiss();
	void showMessage(String msg);
	void reset();
	void setMessage(String msg);
	void enable();
	void disable();
}
