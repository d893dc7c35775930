/*
 * Lazily created shared guard that rejects clicks arriving within 800 ms of the last accepted one,
 * with a one-shot bypass.
 */
package com.bridetra.platform.single.view;

/**
 * 点击时间间隔检查
 * 
 */
public class ClickGuard {
	
	private long lastClickTime;
	private static final int CLICK_INTERVAL_MS = 800;
	private static ClickGuard instance;
	private boolean skipNextCheck = false;
	
	private ClickGuard(){
	
	}
	
	public static ClickGuard getInstance(){
		if(instance == null)
			instance = new ClickGuard();
		return instance;
	}
	
	/**
	 * Only accepted clicks update lastClickTime: clicks at 1000, 1500 and 1900 ms give false,
	 * true, false. A zero or negative gap counts as accepted.
	 */
	public synchronized boolean isRapidClick(){
		if(skipNextCheck){
			skipNextCheck = false;
			return false;
		}
		long now = System.currentTimeMillis();
		long duration = now - lastClickTime;
		
		if (duration > 0 && duration < CLICK_INTERVAL_MS){
			return true;
		}else{
			lastClickTime = now;
			return false;
		}
	}
	
	public synchronized void skipNextClick()
	{
		skipNextCheck = true;
	}

}
