package com.bridetra.platform.single.item;

/**
 * One SMS pay channel for an amount: the pay_number tables store date, operator, channel, pay
 * number and billing item; the pay-view builder reads channel id, amount, pay code and number.
 * The channel type is the pay channel's name ("cu_wo", "other" ...), so both names share a field.
 */
public class ChannelInfo {
	private String date;
	private String operator;
	private String payChannel;
	private String payNumber = "";
	private String payCode = "";
	private String channelId;
	private String amount;
	private int billingItem;

	public void setDate(String date) {
		this.date = date;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	/**
	 * Same field as setPayChannel.
	 */
	public String getChannelType() {
		return payChannel;
	}

	public String getPayNumber() {
		return payNumber;
	}

	public void setPayNumber(String payNumber) {
		this.payNumber = payNumber;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setBillingItem(int billingItem) {
		this.billingItem = billingItem;
	}
}
