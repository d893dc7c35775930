package com.bridetra.platform.single.thread;

/**
 * A thread that sends a payment; prepare readies it before start.
 */
public class PayThread extends Thread {

	public void prepare() {
		setDaemon(true);
	}
}
