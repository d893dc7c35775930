/*
 * Signals a Weibo auth failure with an optional numeric code, which stays -1 unless the
 * message-and-code constructor sets it.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private int errorCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}
	
	public WeiboException(String msg,int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	public WeiboException() {
	}

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}

}
