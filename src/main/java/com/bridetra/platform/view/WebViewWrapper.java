package com.bridetra.platform.view;

/**
 * Hears how the pay page's loading goes.
 */
public interface WebViewWrapper {
	void onLoadStarted();

	void onLoadFinished();

	void onLoadFailed(int errorCode, String description, String url);

	void onPageError(int errorCode, String description, String url);
}
