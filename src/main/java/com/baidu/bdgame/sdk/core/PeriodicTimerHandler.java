/*
 * A Handler-driven repeating timer that holds its target weakly. start posts a first tick after
 * one interval carrying startValue; each tick calls onTick, then reposts itself with the count
 * raised by one. For example, startValue 3 with a 500 ms interval gives onTick(3) at about 500 ms
 * and onTick(4) at about 1000 ms. stop clears the running flag and any pending ticks. A collected
 * target ends the chain without onFinish.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class PeriodicTimerHandler<T> extends Handler {
	
	private static final int WHAT_TICK = 0;
	
	private long intervalMillis = 1000;
	
	private int startValue = 0;
	
	protected WeakReference<T> targetRef;
	
	private boolean running;

	public PeriodicTimerHandler(T target) {
		super();
		targetRef = new WeakReference<T>(target);
	}
	
	public void start() {
		T target = targetRef.get();
		if (null == target) {
			return;
		}

		running = true;

		Message msg = obtainMessage();
		msg.what = WHAT_TICK;
		msg.arg1 = startValue;
		sendMessageDelayed(msg, intervalMillis);

		onStart(target);
	}
	
	/**
	 * start 之前设置初始值
	 */
	public void setStartValue(int start) {
	    this.startValue = start;
	}
	
	@Override
	public void handleMessage(Message msg) {
		T target = targetRef.get();
		
		if (null == target) {
			return;
		}

		if (!running) {
			return;
		}

		onTick(target, msg.arg1);
		msg.arg1++;

		// A new Message is obtained because the Looper recycles the delivered one after
		// handleMessage returns; copyFrom carries what and the raised arg1.
		Message nextMsg = obtainMessage();
		nextMsg.copyFrom(msg);

		sendMessageDelayed(nextMsg, intervalMillis);
	}
	
	protected abstract void onStart(T target);
	
	protected abstract void onTick(T target, int tickCount);
	
	protected abstract void onFinish(T target);
	
	/**
	 * onFinish runs only while the target is still alive, but pending ticks are always removed.
	 */
	public void stop() {
		running = false;
		removeMessages(WHAT_TICK);

		T target = targetRef.get();
		if (null == target) {
			return;
		}

		onFinish(target);
	}
	
	/**
	 * start 之前设置时钟间隔
	 */
	public void setInterval(long millis) {
	    this.intervalMillis = millis;
	}
	
	public boolean isRunning() {
	    return running;
	}
}
