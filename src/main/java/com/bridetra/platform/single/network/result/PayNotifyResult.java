/*
 * Carries the private data and notify URL of a payment notice, which accept copies from the fields
 * of a parsed response.
 */
package com.bridetra.platform.single.network.result;

import com.bridetra.platform.single.test.response.ResponseData;
import com.bridetra.platform.single.test.simulator.ResponseParser;

public class PayNotifyResult  extends BaseResult  implements ResponseParser {
	
	private String privateData;
	
	private String notifyUrl;

	public String getPrivateData() {
		return privateData;
	}

	public void setPrivateData(String privateData) {
		this.privateData = privateData;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	@Override
	public void accept(ResponseData rep) {
		// The keys differ from the property names; a value that is not a String fails the cast.
		setPrivateData((String)rep.fields.get("mo9private"));
		setNotifyUrl((String)rep.fields.get("mo9notifyurl"));
	}
	
	
}
