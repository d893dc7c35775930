package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HTTP client that all requests share.
 */
final class NetworkHelper {

    private static final int TIMEOUT_MS = 20000;

    private NetworkHelper() {
    }

    static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        DefaultHttpClient client = new DefaultHttpClient(params);
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                client.getConnectionManager().getSchemeRegistry()), params);
    }

    static void configureClient(Context context, HttpClient client) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
    }
}
