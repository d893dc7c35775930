// Stand-in for an error of the obfuscated Weibo SDK build's sign-in (com.weibo.sdk.android).
package com.weibo.sdk.android;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
