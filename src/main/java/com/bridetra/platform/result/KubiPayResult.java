package com.bridetra.platform.result;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to kubiToGameMoney: the balance left after the payment.
 */
public class KubiPayResult extends ServerReply {

	public String getRemainKubi() {
		return get("remainkubi");
	}
}
