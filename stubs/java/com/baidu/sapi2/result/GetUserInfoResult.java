// Stand-in for the sign-in library's user-info result; secureMobile is the bound phone (none here).
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public String secureMobile;
}
