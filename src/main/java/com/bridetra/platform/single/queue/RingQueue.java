/*
 * Keeps PayOrder objects in a growable circular FIFO backed by a Vector, with one lazily created
 * shared instance. offer writes at head and poll reads at tail, and both wrap modulo the vector
 * length. One slot always stays unused, so head == tail means empty. A full queue doubles by
 * draining into a larger one. remove leaves a null hole that poll later returns and compact
 * squeezes out.
 */
package com.bridetra.platform.single.queue;

import com.bridetra.platform.single.order.PayOrder;

import java.util.ArrayList;
import java.util.Vector;

public class RingQueue {

	Vector<PayOrder> items;
	// next write position
	int head = 0;
	// next read position
	int tail = 0;

	static RingQueue instance;

	public static synchronized RingQueue getInstance() {
		if (instance == null) {
			instance = new RingQueue();
			return instance;
		}
		return instance;
	}

	private void allocate(int capacity) {
		items = new Vector<PayOrder>(capacity);
		// set all elements to null
		items.setSize(capacity);
	}

	public RingQueue(int capacity) {
		allocate(capacity);
	}

	public RingQueue() {
		allocate(1);
	}

	public boolean isEmpty() {
		return head == tail;
	}

	public int size() {
		return items.size();
	}

	public boolean remove(PayOrder order) {
		int index = items.indexOf(order);
		if (index < 0) {
			return false;
		}
		items.set(index, null);
		return true;
	}

	public boolean isFull() {
		// With capacity 2, one offer moves head to 1, and (1+1)%2 = 0 equals tail 0, so the queue
		// is full. Capacity 1 is always full, so the first offer grows it to 2.
		return (head + 1) % items.size() == tail;
	}

	/**
	 * 去除空订单
	 */
	public void compact() {
		ArrayList<PayOrder> list = new ArrayList<PayOrder>();
		while (!isEmpty()) {
			PayOrder order = poll();
			if (order != null) {
				list.add(order);
			}
		}
		// The new queue is sized to the surviving count, so its last offer finds it full and
		// doubles it; for example, 3 orders end up in capacity 6.
		RingQueue queue = new RingQueue(list.size() == 0 ? 1 : list.size());
		for (PayOrder payOrder : list) {
			queue.offer(payOrder);
		}

		items = queue.items;
		head = queue.head;
		tail = queue.tail;
	}

	public PayOrder poll() {
		assert (!isEmpty());

		PayOrder ret = items.get(tail);
		items.set(tail, null);
		tail++;
		// wrap around..
		tail %= items.size();

		return ret;
	}

	public void offer(PayOrder item) {
		if (!isFull()) {
			items.set(head, item);
			head++;
			head %= items.size();
			return;
		}

		// full: move everything into a queue of twice the capacity
		RingQueue alternative = new RingQueue(items.size() * 2);
		while (!isEmpty()) {
			alternative.offer(poll());
		}
		items = alternative.items;
		head = alternative.head;
		tail = alternative.tail;

		offer(item);
	}

}
