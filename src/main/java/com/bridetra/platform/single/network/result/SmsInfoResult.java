/*
 * Result carrying SMS content and port as text plus a message count and price as integers, with
 * unchecked accessors.
 */
package com.bridetra.platform.single.network.result;

public class SmsInfoResult extends BaseResult {
	/**
	 * These fields have package access, so classes in this package can read them without the
	 * getters.
	 */
	String smsContent;
	String smsPort;
	/** 短信发送条数 */
	int smsCount;

	/** 短信计费价格 */
	int smsPrice;

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public String getSmsPort() {
		return smsPort;
	}

	public void setSmsPort(String smsPort) {
		this.smsPort = smsPort;
	}

	public void setSmsPrice(int smsPrice) {
		this.smsPrice = smsPrice;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public int getSmsPrice() {
		return smsPrice;
	}
	
	
}
