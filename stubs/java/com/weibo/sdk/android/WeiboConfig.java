// Stand-in for the Weibo SDK's settings (com.weibo.sdk.android): the address that Weibo's sign-in
// page sends the result to, the one the login screen registers.
package com.weibo.sdk.android;

public class WeiboConfig {
    public static String redirectUrl = "http://platform.example";
}
