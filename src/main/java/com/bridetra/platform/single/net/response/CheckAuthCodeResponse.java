package com.bridetra.platform.single.net.response;

/**
 * Answer to checking a phone verification code (request 27).
 */
public class CheckAuthCodeResponse extends BaseResponse {
}
