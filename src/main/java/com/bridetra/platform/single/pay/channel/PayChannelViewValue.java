/*
 * Serializable value object handed between payment channel views, holding the target view type,
 * the channel name, a PayRecord, a flag for showing the Yee card, and three optional
 * channel-specific data objects. Serializing it also serializes each non-null field, so every
 * object stored in those fields must itself be Serializable.
 */
package com.bridetra.platform.single.pay.channel;

import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.payment.PayRecord;

import java.io.Serializable;

/**
 * 支付渠道界面之间切换时传值对象
 * 
 */
public class PayChannelViewValue implements Serializable {
	private ViewType viewType;
	private String payChannel;
	/**
	 * Holds a PayRecord despite the name.
	 */
	private PayRecord smsAmount;
	private boolean flagShowYeeCard;
	private DKCMMdoData mdoData;
	private DKCMMMData mmData;
	private DKCMGBData gbData;

	public PayChannelViewValue() {
	}

	/**
	 * Sets only the channel and view type; the record and data objects stay null and the flag
	 * false.
	 */
	public PayChannelViewValue(String payChannle, ViewType type) {
		this.payChannel = payChannle;
		this.viewType = type;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public PayRecord getSmsAmount() {
		return smsAmount;
	}

	public void setSmsAmount(PayRecord smsAmount) {
		this.smsAmount = smsAmount;
	}

	public boolean isShowYeeCard() {
		return flagShowYeeCard;
	}

	public void setShowYeeCard(boolean flagShowYeeCard) {
		this.flagShowYeeCard = flagShowYeeCard;
	}

	public DKCMMdoData getMdoData() {
		return mdoData;
	}

	public void setMdoData(DKCMMdoData mdoData) {
		this.mdoData = mdoData;
	}

	public DKCMMMData getMmData() {
		return mmData;
	}

	public void setMmData(DKCMMMData mmData) {
		this.mmData = mmData;
	}

	public DKCMGBData getGbData() {
		return gbData;
	}

	public void setGbData(DKCMGBData gbData) {
		this.gbData = gbData;
	}

	@Override
	public String toString() {
		// The three data objects are appended straight after smsAmount with no labels or
		// separators between them.
		return "DKPayChannelViewValue [viewType=" + viewType + ", payChannel="
				+ payChannel + ", smsAmount=" + smsAmount + mdoData + mmData
				+ gbData + ", flagShowYeeCard=" + flagShowYeeCard + "]";
	}

}
