/*
 * Reports whether a click lands within a time window (2000 ms by default) of the last accepted
 * click; only accepted clicks update the stored time.
 */
package com.bridetra.platform.single.util;

public class ClickThrottle  {
    private static long lastClickTime;
    
    public static boolean isRapidClick() {
    	return isRapidClick(2000);
    }
    
    public static boolean isRapidClick(long mis) {
    	long time = System.currentTimeMillis();
    	long timeD = time - lastClickTime;
    	if ( 0 < timeD && timeD < mis ) {
    		return true;
    	}
    	lastClickTime = time;
    	return false;
    }    
}
