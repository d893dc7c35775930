/*
 * Builds the shared RequestEngine on first access and returns it typed as a RequestController;
 * init() just forces that creation earlier.
 */
package com.bridetra.platform.i;

/**
 * Lazily created singleton that owns the one RequestEngine.
 */
public class RequestEngineHolder {
	private static final Object LOCK = new Object();
	private static RequestEngineHolder instance = null;

	private RequestEngine engine = null;

	public static void init() {
		getInstance();
	}

	public static RequestController getEngine() {
		return getInstance().engine;
	}

	private static RequestEngineHolder getInstance() {
		// The lock stops two threads from each building an engine.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new RequestEngineHolder();
			}
		}

		return instance;
	}

	private RequestEngineHolder() {
		engine = new RequestEngine();
	}
}
