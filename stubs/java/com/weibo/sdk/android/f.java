// Stand-in for the other error of the obfuscated Weibo SDK build's sign-in (com.weibo.sdk.android).
package com.weibo.sdk.android;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
