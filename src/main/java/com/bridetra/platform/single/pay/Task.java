package com.bridetra.platform.single.pay;

import android.content.Context;

import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.pay.wostore.PayTask;

/**
 * A payment task of the pay centre: start hands its arguments to execute.
 */
public abstract class Task extends PayTask {

	public void start(Object... args) {
		execute(args);
	}

	/**
	 * An MDO billing point is paid by SMS: its code is sent to its port on the "mdo" channel.
	 */
	public void start(Context context, DKCMMdoData mdo, PayParams params) {
		params.setChannel("mdo");
		execute(context, mdo.getCode(), mdo.getDest(), params);
	}
}
