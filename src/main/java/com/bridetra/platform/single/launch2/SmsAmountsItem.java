package com.bridetra.platform.single.launch2;

import java.io.Serializable;

/**
 * 短信支付项
 * 实现序列化
 */
public class SmsAmountsItem implements Serializable {

	/**
	 * Amount is kept as a string exactly as sent by the server; limits defaults to 0 and subject
	 * to null when built with the four-argument constructor.
	 */
	private String amount;			//金额
	private String code;	
	private String dest;
	private int limits;
	private String channel;
	private String subject;
	
	/**
	 * The empty constructor leaves every field null or 0 so items can be filled in through
	 * setters.
	 */
	public SmsAmountsItem() {

	}

	/**
	 * Limits and subject are not taken here and must be set separately.
	 */
	public SmsAmountsItem(String amount, String code, String dest, String channel) {
		super();
		this.amount = amount;
		this.code = code;
		this.dest = dest;
		this.channel = channel;
	}

	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the dest
	 */
	public String getDest() {
		return dest;
	}

	/**
	 * @param dest the dest to set
	 */
	public void setDest(String dest) {
		this.dest = dest;
	}

	/**
	 * @return the limits
	 */
	public int getLimits() {
		return limits;
	}

	/**
	 * @param limits the limits to set
	 */
	public void setLimits(int limits) {
		this.limits = limits;
	}

	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @param channel the channel to set
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		// The label reads "SMSAmountsItem", not the class name, so log searches should use that
		// text.
		return "SMSAmountsItem [amount=" + amount + ", code=" + code
				+ ", dest=" + dest + ", limits=" + limits + ", channel="
				+ channel + ", subject=" + subject + "]";
	}
	
	
	
}
