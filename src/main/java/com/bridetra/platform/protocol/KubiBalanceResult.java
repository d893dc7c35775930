package com.bridetra.platform.protocol;

import com.bridetra.platform.j.DownloadError;

/**
 * Reply to checkKubiRemain: the account's balance.
 */
public class KubiBalanceResult extends DownloadError {

	public String getBalance() {
		return get("balance");
	}
}
