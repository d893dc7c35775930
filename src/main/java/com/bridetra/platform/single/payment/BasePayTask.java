package com.bridetra.platform.single.payment;

/**
 * A pay command: started once with the values its event carries.
 */
public abstract class BasePayTask {
	public abstract void start(Object... params);
}
