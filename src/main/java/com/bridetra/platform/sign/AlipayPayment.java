package com.bridetra.platform.sign;

import android.app.Activity;
import android.widget.Toast;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.util.ResourceUtil;

/**
 * Stand-in for the Alipay pay client, a billing service that can't be had here: every payment
 * ends unpaid (result 4000, DkErrorCode.DK_ALIPAY_SYSTEM_ERROR), which the player is shown.
 */
public class AlipayPayment {
	private static AlipayPayment instance;
	private int lastResult = -1;

	public static synchronized AlipayPayment getInstance() {
		if (instance == null) {
			instance = new AlipayPayment();
		}
		return instance;
	}

	public void pay(Activity context, String userId, String amount, String payMode, String sessionId, String rmb) {
		lastResult = DkErrorCode.DK_ALIPAY_SYSTEM_ERROR;
		Toast.makeText(context, ResourceUtil.getStringId(context, "dk_tip_alipay_unpaid"), Toast.LENGTH_SHORT).show();
	}

	/** The result code of the last payment, -1 before any. */
	public int getLastResult() {
		return lastResult;
	}
}
