package com.bridetra.platform.single.bdpass;

/**
 * The accounts the player may pick from (the advice-account dialog of ExitDialogHelper).
 */
public class AccountHelper {
	/** Told the account the player picked. */
	public interface AccountCallback {
		void onSelected(String account);
	}
}
