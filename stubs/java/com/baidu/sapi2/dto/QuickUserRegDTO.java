// Stand-in for the sign-in library's registration input.
package com.baidu.sapi2.dto;

public class QuickUserRegDTO {
    public String username;
    public String password;
    public String captcha;
}
