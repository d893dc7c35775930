/*
 * Result carrying a list of LotteryItem channels, a default channel, request id, session token,
 * server URL, timeout, retry count and mode, each with a plain getter and setter.
 */
package com.bridetra.platform.single.network.result;

import java.util.List;

import com.bridetra.platform.single.item.LotteryItem;

public class PayChannelListResult extends BaseResult{
	private List<LotteryItem> channels;
	
	private String requestId;
	
	private String sessionToken;
	
	private LotteryItem defaultChannel;
	
	private String serverUrl;
	
	private long timeout;
	
	private int retryCount;

	/**
	 * mode starts at -1, so an unset mode differs from a stored 0; the other numeric fields start
	 * at 0 and the object fields at null.
	 */
	private int mode = -1;
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<LotteryItem> getChannels() {
		return channels;
	}

	public void setChannels(List<LotteryItem> channels) {
		this.channels = channels;
	}

	public LotteryItem getDefaultChannel() {
		return defaultChannel;
	}

	public void setDefaultChannel(LotteryItem defaultChannel) {
		this.defaultChannel = defaultChannel;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	
}
