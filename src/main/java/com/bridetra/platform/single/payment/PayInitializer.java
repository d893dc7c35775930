/*
 * Contract for components that start their payment setup from a Context, implemented here by the
 * channel and non-consumable managers.
 */
package com.bridetra.platform.single.payment;

import android.content.Context;

/**
 * 支付初始化的接口
 */
public interface PayInitializer {
	public abstract void initialize(Context context);
}
