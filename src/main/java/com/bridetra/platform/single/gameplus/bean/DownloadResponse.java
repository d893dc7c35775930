package com.bridetra.platform.single.gameplus.bean;

import com.bridetra.platform.single.network.response.BaseResponse;

/**
 * A game-plus reply: the platform's result code ("errorcode") and message ("errormsg"), and the
 * request's tag that it answers.
 */
public class DownloadResponse extends BaseResponse {

	private String tag;

	public void setErrorCode(int errorCode) {
		setResultCode(errorCode);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
