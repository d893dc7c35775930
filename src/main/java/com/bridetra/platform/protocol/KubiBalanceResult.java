package com.bridetra.platform.protocol;

import com.bridetra.platform.j.ServerReply;

/**
 * Reply to checkKubiRemain: the account's balance.
 */
public class KubiBalanceResult extends ServerReply {

	public String getBalance() {
		return get("balance");
	}
}
