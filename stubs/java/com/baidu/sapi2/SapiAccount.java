// Stand-in for the sign-in library's signed-in account: its uid and session token (bduss).
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String bduss;
}
