/*
 * Result carrying a channel code, which stays -1 until set, and a ShareInfo that stays null until
 * set.
 */
package com.bridetra.platform.single.network.result;

import com.bridetra.platform.single.item.ShareInfo;

public class ChannelResult extends BaseResult{

	private int channelCode = -1;
	
	private ShareInfo channelInfo = null;

	public int getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(int channelCode) {
		this.channelCode = channelCode;
	}

	public ShareInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ShareInfo channelInfo) {
		this.channelInfo = channelInfo;
	}
}
