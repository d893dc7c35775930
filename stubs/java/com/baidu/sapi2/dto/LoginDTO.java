// Stand-in for the sign-in library's login input.
package com.baidu.sapi2.dto;

public class LoginDTO {
    public String account;
    public String password;
    public String captcha;
    public LoginType loginType;

    public enum LoginType {
        MERGE, PHONE, USERNAME
    }
}
