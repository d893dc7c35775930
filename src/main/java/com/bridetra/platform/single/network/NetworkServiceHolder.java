/*
 * Lazily builds one process-wide holder and hands out its single NetworkClientImpl, so every
 * caller of getNetworkClient shares one client; initialize only forces that creation early.
 */
package com.bridetra.platform.single.network;

public class NetworkServiceHolder {

    private static final Object LOCK = new Object();

    private static NetworkServiceHolder instance = null;

    public static void initialize() {
        getInstance();
    }

    public static NetworkClient getNetworkClient() {
        return getInstance().handler;
    }

    private static NetworkServiceHolder getInstance() {
            // Checking and creating under LOCK keeps two racing first callers from building two
            // clients.
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NetworkServiceHolder();
                }
            }
        return instance;
    }

    private NetworkServiceHolder() {
        handler = new NetworkClientImpl();
    }

    private NetworkClientImpl handler = null;
}
