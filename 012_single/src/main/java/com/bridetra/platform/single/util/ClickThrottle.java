/*
 * Rejects calls that come too soon after the last accepted call, using one static timestamp for
 * every caller.
 */
package com.bridetra.platform.single.util;

/**
 * ClickThrottle is “throttling”
 * example -> only one time in 1.5 seconds
 */
public class ClickThrottle {
	private static long lastCallTime;
	
	public static boolean isThrottled(){
		return ClickThrottle.isThrottledWithin(1500);
	}

	public static boolean isThrottledWithin(long milliSeconds) {
		long now = System.currentTimeMillis();
		long duration = now - ClickThrottle.lastCallTime;
		// A throttled call keeps the old timestamp; a gap of zero or less resets it.
		if(0 < duration && duration < milliSeconds) {
			return true;
		}
		ClickThrottle.lastCallTime = now;
		return false;
	}
}
