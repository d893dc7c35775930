package com.bridetra.platform.single.pending;

import java.util.LinkedList;

/**
 * The orders whose payment is still pending (status 1), in the order they were added. The pay
 * screens add them; the order polling task takes them out one by one and asks for their status.
 * One queue serves the whole process.
 */
public class PendingOrderQueue<T> {

	private static PendingOrderQueue<?> instance;

	private final LinkedList<T> orders = new LinkedList<T>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> PendingOrderQueue<T> getInstance() {
		if (instance == null) {
			instance = new PendingOrderQueue<T>();
		}
		return (PendingOrderQueue<T>) instance;
	}

	public synchronized void add(T order) {
		orders.add(order);
	}

	/**
	 * The oldest order, taken out of the queue, or null when it is empty.
	 */
	public synchronized T poll() {
		return orders.poll();
	}

	public synchronized int size() {
		return orders.size();
	}
}
