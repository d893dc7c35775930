/*
 * Base type for payment channels; each subclass casts its own inputs out of the untyped arguments
 * passed to execute.
 */
package com.bridetra.platform.single.pay.wostore;

public abstract class PayTask {
	public abstract void execute(Object... child);
}
