package com.bridetra.platform.single.net.response;

/**
 * Answer to binding a phone to the account (request 23).
 */
public class BindPhoneResponse extends BaseResponse {
}
