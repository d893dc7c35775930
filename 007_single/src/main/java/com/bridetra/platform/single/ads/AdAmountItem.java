package com.bridetra.platform.single.ads;

/**
 * One billing point of an SMS pay channel: the amount it bills, the SMS command (code) and the
 * number it goes to (dest), the channel, the times a day it may be used (limit) and its subject.
 */
public class AdAmountItem {

	private String amount;
	private String code;
	private String dest;
	private String channel;
	private int limit;
	private String subject;

	public AdAmountItem() {
	}

	public AdAmountItem(String amount, String code, String dest, String channel) {
		this.amount = amount;
		this.code = code;
		this.dest = dest;
		this.channel = channel;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getChannel() {
		return channel;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
