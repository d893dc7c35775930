/*
 * Keeps one lazily created RequestManager and hands it out as the RequestSender. init() only
 * forces that creation early, and every access goes through getInstance, which guards first
 * creation with LOCK.
 */
package com.bridetra.platform.single.network;

public class NetworkManager {

    private static NetworkManager instance = null;

    private RequestManager requestManager = null;

    private static final Object LOCK = new Object();

    private NetworkManager() {
        requestManager = new RequestManager();
    }

    public static void init() {
        getInstance();
    }

    /**
     * 获取请求处理器
     * 
     * @return 返回请求处理器
     */
    public static RequestSender getRequestSender() {
        return getInstance().requestManager;
    }

    private static NetworkManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new NetworkManager();
            }
        }
        return instance;
    }

}
