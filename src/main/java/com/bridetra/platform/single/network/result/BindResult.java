/*
 * Result carrying one bind id, which accept copies from a parsed ResponseData.
 */
package com.bridetra.platform.single.network.result;

import com.bridetra.platform.single.test.response.ResponseData;
import com.bridetra.platform.single.test.simulator.ResponseParser;

public class BindResult extends BaseResult implements ResponseParser {
	
	private String bindId;

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	
	@Override
	public void accept(ResponseData rep) {
		// The value is cast to String, so the field must hold text.
		setBindId((String)rep.fields.get("bindId"));
	}
}
