package com.bridetra.platform.response;

import com.bridetra.platform.model.ResponseData;

/**
 * A failed request's message, for the page that shows it.
 */
public class ErrorResult extends ResponseData {

	public static ErrorResult of(String message) {
		ErrorResult result = new ErrorResult();
		result.set("errormsg", message == null ? "" : message);
		return result;
	}

	public String getErrorString() {
		return getErrorMsg();
	}
}
