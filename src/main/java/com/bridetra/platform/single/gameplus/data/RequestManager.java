/*
 * Lazily creates one shared holder for a RequestBuilder and a GameListParser. Its static getters
 * hand out those same two objects to every caller.
 */
package com.bridetra.platform.single.gameplus.data;

public class RequestManager {

    private static RequestManager instance = null;

    private RequestBuilder requestBuilder = null;
    private GameListParser responseParser = null;
    
    public static RequestBuilder getRequestBuilder() {
        return getInstance().peekRequestBuilder();
    }

    public static GameListParser getResponseParser() {
        return getInstance().peekResponseParser();
    }

    private RequestManager() {
        requestBuilder = new RequestBuilder();
        responseParser = new GameListParser();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    private static synchronized RequestManager getInstance() {
        if (null == instance) {
            instance = new RequestManager();
        }

        return instance;
    }

    private RequestBuilder peekRequestBuilder() {
        return requestBuilder;
    }

    private GameListParser peekResponseParser() {
        return responseParser;
    }

}
