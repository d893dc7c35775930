/*
 * Serializable record of one order: id, product id, current and original price strings, a
 * DKOrderStatus, a DKOrderPayChannelData constant and a free-text pay channel string. The
 * five-argument constructor fills the core fields; the original price and the channel string can
 * only be set through their setters.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

public class DKOrderInfoData implements Serializable
{
	private String dkOrderId;
	private String dkOrderProductId;
	/**
	 * Prices are strings, so their format and units come from whoever sets them; no arithmetic is
	 * done here.
	 */
	private String dkOrderPrice;
	/**
	 * The typed status and channel sit beside payChannelString, and nothing here keeps the enum
	 * and the string in step.
	 */
	private DKOrderStatus dkOrderStatus;
	private DKOrderPayChannelData dkOrderPayChannel;

	private String dkOrderPrice_Original;
	private String payChannelString;
	
	public String getPayChannelString()
	{
		return payChannelString;
	}

	public void setPayChannelString(String payChannelString)
	{
		this.payChannelString = payChannelString;
	}

	/**
	 * The no-argument form leaves every field null.
	 */
	public DKOrderInfoData() {}

	/**
	 * dkOrderPrice_Original and payChannelString stay null after this constructor.
	 */
	public DKOrderInfoData(String dkOrderId, String dkOrderProductId,
			String dkOrderPrice, DKOrderStatus dkOrderStatus,
			DKOrderPayChannelData dkOrderPayChannel) {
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

	/**
	 * dkOrderPayChannel prints as its constant name, for example DK_ORDER_CHANNEL_ALIPAY, and null
	 * fields print as null.
	 */
	@Override
	public String toString() {
		return "DKOrderInfoData [dkOrderId=" + dkOrderId
				+ ", dkOrderProductId=" + dkOrderProductId + ", dkOrderPrice="
				+ dkOrderPrice + ", dkOrderStatus=" + dkOrderStatus
				+ ", dkOrderPayChannel=" + dkOrderPayChannel
				+ ", dkOrderPrice_Original=" + dkOrderPrice_Original
				+ ", payChannelString=" + payChannelString + "]";
	}
	
	
	
}
