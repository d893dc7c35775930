// Stand-in for the Weibo SDK's page-load error (com.weibo.sdk.android).
package com.weibo.sdk.android;

public class WebViewError extends Exception {
    public WebViewError(String description, int errorCode, String failingUrl) {
        super(description + " (" + errorCode + ", " + failingUrl + ")");
    }
}
