package com.bridetra.platform.single.net.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every answer of the platform server carries: the result code ("errorcode", 0 on success),
 * its message ("errormsg") and the server time ("accept_time"). The result code is -1 until an
 * answer is parsed. Subclasses read their own keys in parse after calling this one.
 */
public class BaseResponse implements Serializable {

	private int resultCode = -1;
	private String errorMessage;
	private String time;

	public void parse(JSONObject json) throws JSONException {
		resultCode = json.getInt("errorcode");
		errorMessage = json.optString("errormsg");
		time = json.optString("accept_time");
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Same value as getResultCode.
	 */
	public int getErrorCode() {
		return resultCode;
	}

	/**
	 * Same value as getResultCode.
	 */
	public int getCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getTime() {
		return time;
	}
}
