package com.bridetra.platform.single.pay.data;

import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.view.model.ChannelViewData;

import java.io.Serializable;

/**
 * An order and the pay route chosen for it, as a pay view hands them to its command.
 */
public class OrderData implements Serializable {
	private PayOrder order;
	private ChannelViewData channelView;

	public PayOrder getOrder() {
		return order;
	}

	public void setOrder(PayOrder order) {
		this.order = order;
	}

	public ChannelViewData getChannelView() {
		return channelView;
	}

	public void setChannelView(ChannelViewData channelView) {
		this.channelView = channelView;
	}
}
