package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.order.PayParams;

/**
 * Makes the task that pays through a channel of the pay centre.
 */
public class PayFactory {

	public enum Type {
		SMSPayment, MdoPayment, MMPayment, CUWoPayment, CUWoStorePayment, Alipayment
	}

	public static Task create(Type type) {
		switch (type) {
		case CUWoPayment:
			return new WoPayment();
		case CUWoStorePayment:
			return new UnicomWoStorePay();
		case Alipayment:
			return new UnpaidTask();
		default:
			// SMS, MDO and MM billing points are an SMS code sent to a port.
			return "cu".equals(com.bridetra.platform.single.setting.DKSingleSDKSettings.PHONE_MNC)
					? new CuSmsPayment() : new SmsPayment();
		}
	}

	/**
	 * No wallet SDK comes with this program: a wallet payment answers unpaid.
	 */
	static class UnpaidTask extends Task {
		@Override
		public void execute(Object... args) {
			((PayParams) args[1]).notifyFailure();
		}
	}
}
