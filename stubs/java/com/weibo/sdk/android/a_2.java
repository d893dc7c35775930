// Stand-in for a class of the obfuscated Weibo SDK build (com.weibo.sdk.android) that the login
// screen uses as its access token: built from the token and its lifetime in seconds; a() tells
// whether it is valid. It is an AccessToken, so the token store takes both.
package com.weibo.sdk.android;

public class a_2 extends AccessToken {
    public a_2(String token, String expiresIn) {
        super(token, expiresIn);
    }

    public boolean a() {
        return isValid();
    }
}
