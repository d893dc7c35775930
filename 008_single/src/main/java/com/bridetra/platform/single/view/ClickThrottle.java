/*
 * Process-wide singleton that decides whether a click comes within 800 ms of the last accepted
 * click, with a one-shot bypass armed by ignoreNextCheck.
 */
package com.bridetra.platform.single.view;

/**
 * 客户端进行快速连续点击限制
 */
public class ClickThrottle {

	private long lastClickTime;
	private boolean ignoreNext = false;
	private static final int THROTTLE_INTERVAL_MS = 800;

	private static ClickThrottle instance;

	public static ClickThrottle getInstance() {
		if (instance == null) {
			instance = new ClickThrottle();
		}
		return instance;
	}

	private ClickThrottle() {

	}

	/**
	 * 判断当前是否是节流状态
	 */
	public synchronized boolean isThrottled() {
		if (ignoreNext) {
			ignoreNext = false;
			return false;
		}

		long currentClickTime = System.currentTimeMillis();
		long elapsedTime = currentClickTime - lastClickTime;
		// A rejected click leaves lastClickTime unchanged, so the window is measured from the last
		// accepted click. A zero or negative gap, as from the same millisecond or a clock set
		// back, is accepted.
		if (elapsedTime > 0 && elapsedTime < THROTTLE_INTERVAL_MS) {
			return true;
		}
		lastClickTime = currentClickTime;
		return false;
	}
	/**
	 * 忽略下一次点击事件
	 */
	public synchronized void ignoreNextCheck() {
		ignoreNext = true;
	}

}
