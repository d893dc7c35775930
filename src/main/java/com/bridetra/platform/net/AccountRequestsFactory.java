package com.bridetra.platform.net;

/**
 * Hands out the request handler of a login flow; each can cancel its own requests.
 */
public class AccountRequestsFactory {

	public static AccountRequests create() {
		return new AccountRequests();
	}
}
