package com.bridetra.platform.i;

/**
 * Lazily created singleton that owns the one DownloadEngine.
 */
public class DownloadEngineHolder {
	private static final Object LOCK = new Object();
	private static DownloadEngineHolder instance = null;

	private DownloadEngine engine = null;

	/**
	 * Calling this early creates the engine before the first getEngine call.
	 */
	public static void init() {
		getInstance();
	}

	public static DownloadController getEngine() {
		return getInstance().engine;
	}

	private static DownloadEngineHolder getInstance() {
		// Creation is locked so concurrent first calls still build a single engine.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new DownloadEngineHolder();
			}
		}

		return instance;
	}

	private DownloadEngineHolder() {
		engine = new DownloadEngine();
	}
}
