/*
 * Base for typed callbacks that receive a result code and data, with a destroyed flag that only
 * ever turns on.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 多酷平台的回调基类
 */
public abstract class DkCallbackListener<T> implements DkNoProguard {

	private boolean destroy = false;
	public DkCallbackListener(){
		
	}

	public void destroy() {
		destroy = true;
	}

	public boolean isDestroy() {
		return destroy;
	}
	
	public abstract void callback(int code, T data);

}
