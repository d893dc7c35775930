/*
 * Flags a click as rapid when it comes less than 500 ms after the last accepted click, using one
 * static timestamp.
 */
package com.bridetra.platform.single.util;

/**
 * 防止用户快速点击
 * 
 */
public class ClickThrottle {
		
		private static long lastClickTime;
		
		public static boolean isRapidClick() {
			long currentTime = System.currentTimeMillis();
			long timeD = currentTime - lastClickTime;
			if (0 < timeD && timeD < 500) {
				return true;
			}else {				
				// Only accepted clicks move the timestamp, so a burst of taps stays blocked until
				// 500 ms after its first click.
				lastClickTime = currentTime;
				return false;
			}

		}

}
