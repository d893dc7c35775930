package com.bridetra.platform.protocol;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to clientActive: the SMS registration ports per carrier, the strategy and the message format.
 */
public class ClientActiveResult extends ServerReply {

	public String getFormat() {
		return get("format");
	}

	public String getCmcc() {
		return get("cmcc");
	}

	public String getCucc() {
		return get("cucc");
	}

	public String getCtcc() {
		return get("ctcc");
	}

	public String getAll() {
		return get("all");
	}

	public String getStrategy() {
		return get("strategy");
	}
}
