package com.bridetra.platform.model;

/**
 * Reply to a password search: mode 1 with the bound phone (the reset goes by SMS), 2 by the
 * customer service.
 */
public class FindPsdInfo extends ResponseData {

	public int getMode() {
		return data.optInt("mode", 2);
	}

	public String getPhone() {
		return get("phone");
	}
}
