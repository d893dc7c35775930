// Stand-in for the sign-in library's captcha result: the image bytes.
package com.baidu.sapi2.result;

public class GetCaptchaResult extends SapiResult {
    public byte[] captchaImage;
}
