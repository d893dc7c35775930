package com.bridetra.platform.single.view.model;

import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.navigation.ViewType;

import java.io.Serializable;

/**
 * The pay route the cashier chose for a pay point: the view it shows, the channel, the channel's
 * SMS item or the operator SDK's data, and whether the prepaid-card channel (yeepay) offers the
 * amount. The routers name some fields differently: channel name and channel, available, direct
 * and yeepay enabled, SMS item and channel data, primary (mdo) and secondary (MM) info.
 */
public class ChannelViewData implements Serializable {
	private ViewType viewType;
	private String channel;
	private boolean yeepayEnabled;
	private SmsAmountsItem smsItem;
	private DKCMMdoData mdoData;
	private DKCMMMData mmData;
	private DKCMGBData gbData;
	private DKCMYBKData ybkData;

	public ViewType getViewType() {
		return viewType;
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setChannelName(String channel) {
		this.channel = channel;
	}

	public boolean isYeepayEnabled() {
		return yeepayEnabled;
	}

	public void setYeepayEnabled(boolean enabled) {
		this.yeepayEnabled = enabled;
	}

	public void setAvailable(boolean enabled) {
		this.yeepayEnabled = enabled;
	}

	public void setDirect(boolean enabled) {
		this.yeepayEnabled = enabled;
	}

	public SmsAmountsItem getChannelData() {
		return smsItem;
	}

	public void setChannelData(SmsAmountsItem item) {
		this.smsItem = item;
	}

	public void setSmsItem(SmsAmountsItem item) {
		this.smsItem = item;
	}

	public DKCMMdoData getPrimaryInfo() {
		return mdoData;
	}

	public void setPrimaryInfo(DKCMMdoData data) {
		this.mdoData = data;
	}

	public void setMdoData(DKCMMdoData data) {
		this.mdoData = data;
	}

	public DKCMMMData getSecondaryInfo() {
		return mmData;
	}

	public void setSecondaryInfo(DKCMMMData data) {
		this.mmData = data;
	}

	public void setMmData(DKCMMMData data) {
		this.mmData = data;
	}

	public DKCMGBData getGbData() {
		return gbData;
	}

	public void setGbData(DKCMGBData data) {
		this.gbData = data;
	}

	public DKCMYBKData getYbkData() {
		return ybkData;
	}

	public void setYbkData(DKCMYBKData data) {
		this.ybkData = data;
	}

	@Override
	public String toString() {
		return "ChannelViewData [viewType=" + viewType + ", channel=" + channel + ", yeepayEnabled=" + yeepayEnabled
				+ ", smsItem=" + smsItem + "]";
	}
}
