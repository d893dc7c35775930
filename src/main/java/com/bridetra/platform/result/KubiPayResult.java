package com.bridetra.platform.result;

import com.bridetra.platform.j.DownloadError;

/**
 * Reply to kubiToGameMoney: the balance left after the payment.
 */
public class KubiPayResult extends DownloadError {

	public String getRemainKubi() {
		return get("remainkubi");
	}
}
