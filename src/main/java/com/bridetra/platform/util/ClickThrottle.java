/*
 * Drops repeated clicks that come within one second of the last accepted one, through one shared
 * instance.
 */
package com.bridetra.platform.util;

public class ClickThrottle {
	private boolean skipNext = false ;
	private long lastTime ;
	private static ClickThrottle instance;
	
	private ClickThrottle(){
	}
	
	public static ClickThrottle getInstance(){
		if(instance == null){
			instance = new ClickThrottle();
		}
		return instance;
	}
	
	/**
	 * lastTime moves only on accepted calls. Accepted at 5000 ms, a call at 5600 is throttled and
	 * one at 6000 passes. skipNext passes one call without updating lastTime.
	 */
	public synchronized boolean isThrottled(){
		if(skipNext){
			skipNext = false;
			return false;
		}
		
		long tempTime = System.currentTimeMillis();
		long diff = tempTime - lastTime;
		if(diff > 0 && diff < 1000){
			return true;
		} else {
			lastTime = tempTime;
			return false;
		}
	}
	
	synchronized public void skipNextCheck(){
		skipNext = true;
	}
}
