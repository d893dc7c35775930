// Stand-in for android.net.http.AndroidHttpClient, a framework class that Android 15 no longer has:
// an HTTP client over httpclient 4.5 with the user agent it is made with; close() releases it.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {
    /**
     * Unlike Android's, no timeouts are set here.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
