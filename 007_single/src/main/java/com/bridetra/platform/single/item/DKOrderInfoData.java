/*
 * Describes one platform order. It holds ids, current and original prices as strings, a status, a
 * pay-channel enum value and a separate pay-channel string. It has no logic: the five-argument
 * constructor fills the core fields, the other two are filled only through setters, and toString
 * prints all seven.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

public class DKOrderInfoData implements Serializable
{
	/**
	 * 平台方订单id
	 */
	private String dkOrderId;
	/**
	 * 平台方商品id
	 */
	private String dkOrderProductId;
	/**
	 * 订单金额
	 */
	private String dkOrderPrice;
	/**
	 * 平台订单状态
	 */
	private DKOrderStatus dkOrderStatus;
	/**
	 * 支付订单 支付通道
	 */
	private DKOrderPayChannelData dkOrderPayChannel;

	/**
	 * 原始订单金额
	 */
	private String dkOrderPrice_Original;
	
	/**
	 * 支付渠道信息
	 */
	private String payChannelString;
	
	/**
	 * payChannelString is set apart from dkOrderPayChannel, and nothing here keeps the two in
	 * step.
	 */
	public String getPayChannelString() {
		return payChannelString;
	}

	public void setPayChannelString(String payChannelString) {
		this.payChannelString = payChannelString;
	}

	/**
	 * The no-argument form leaves every field null, so the object can be filled field by field.
	 */
	public DKOrderInfoData(){
		
	}

	/**
	 * Leaves dkOrderPrice_Original and payChannelString null, so callers that need them must call
	 * their setters afterwards. Prices are taken as strings, with no parsing or range check.
	 */
	public DKOrderInfoData(String dkOrderId, String dkOrderProductId, String dkOrderPrice, DKOrderStatus dkOrderStatus,
			DKOrderPayChannelData dkOrderPayChannel) {
		super();
		this.dkOrderId = dkOrderId;
		this.dkOrderProductId = dkOrderProductId;
		this.dkOrderPrice = dkOrderPrice;
		this.dkOrderStatus = dkOrderStatus;
		this.dkOrderPayChannel = dkOrderPayChannel;
	}
	
	
	public String getDkOrderPrice_Original() {
		return dkOrderPrice_Original;
	}

	public void setDkOrderPrice_Original(String dkOrderPrice_Original) {
		this.dkOrderPrice_Original = dkOrderPrice_Original;
	}

	public String getDkOrderId() {
		return dkOrderId;
	}

	public void setDkOrderId(String dkOrderId) {
		this.dkOrderId = dkOrderId;
	}

	public String getDkOrderProductId() {
		return dkOrderProductId;
	}

	public void setDkOrderProductId(String dkOrderProductId) {
		this.dkOrderProductId = dkOrderProductId;
	}

	/**
	 * Returns the string exactly as stored, so any numeric handling is up to the caller.
	 */
	public String getDkOrderPrice() {
		return dkOrderPrice;
	}

	public void setDkOrderPrice(String dkOrderPrice) {
		this.dkOrderPrice = dkOrderPrice;
	}

	public DKOrderStatus getDkOrderStatus() {
		return dkOrderStatus;
	}

	public void setDkOrderStatus(DKOrderStatus dkOrderStatus) {
		this.dkOrderStatus = dkOrderStatus;
	}

	public DKOrderPayChannelData getDkOrderPayChannel() {
		return dkOrderPayChannel;
	}

	public void setDkOrderPayChannel(DKOrderPayChannelData dkOrderPayChannel) {
		this.dkOrderPayChannel = dkOrderPayChannel;
	}

	@Override
	public String toString() {
		return "DKOrderInfoData [dkOrderId=" + dkOrderId
				+ ", dkOrderProductId=" + dkOrderProductId + ", dkOrderPrice="
				+ dkOrderPrice + ", dkOrderStatus=" + dkOrderStatus
				+ ", dkOrderPayChannel=" + dkOrderPayChannel
				+ ", dkOrderPrice_Original=" + dkOrderPrice_Original 
                + ", payChannelString=" + payChannelString 
				+ "]";
	}
	
}
