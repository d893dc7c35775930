// Stand-in for the single sign-on handler of the obfuscated Weibo SDK build (com.weibo.sdk.android.a):
// a(...) takes the result of the Weibo app's sign-in activity. No Weibo app signs in here.
package com.weibo.sdk.android.a;

import android.content.Intent;

public class a {
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
