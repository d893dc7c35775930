package com.bridetra.platform.single.network.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every answer of the platform server carries: the result code ("errorcode", 0 on success)
 * and its message ("errormsg"). The result code is -1 until an answer is parsed. Subclasses read
 * their own keys in parse after calling this one.
 */
public class BaseResponse implements Serializable {

	private int resultCode = -1;
	private String errorMessage;

	public void parse(JSONObject json) throws JSONException {
		resultCode = json.getInt("errorcode");
		errorMessage = json.optString("errormsg");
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

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
